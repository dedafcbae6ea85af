/*
 * One payment type: id, title and a selected flag. PaymentData.getPaymentTypes sets id and title
 * and leaves selected false until setSelected is called.
 */
package app.payment.list;

public class TransferOption {

    public int id;
    public String title;
    public boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

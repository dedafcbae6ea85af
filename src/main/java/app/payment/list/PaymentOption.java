/*
 * One payment method row: name, drawable resource id and an int type, in which
 * PaymentData.getMethodsByType stores the method id, not the payment type.
 */
package app.payment.list;

public class PaymentOption {

    public int type;
    public int iconRes;
    public String name;

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * One transfer guide: a drawable resource id and its instruction text, filled in by
 * PaymentData.getGuideSteps.
 */
package app.payment.list;

public class TutorialStep {
    public int imageRes;
    public String text;

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setText(String text) {
        this.text = text;
    }
}

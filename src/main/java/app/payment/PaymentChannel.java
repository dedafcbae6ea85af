/*
 * Holds one payment channel: a display label, a position and an enabled flag. Only the flag has a
 * setter, though all three fields are public.
 */
package app.payment;

public class PaymentChannel {

    public String label;
    public Integer position;
    public boolean enabled;

    public PaymentChannel(String label, Integer position, boolean enabled) {
        this.label = label;
        this.position = position;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public Integer getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

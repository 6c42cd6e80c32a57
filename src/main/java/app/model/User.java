package app.model;

/**
 * The amount is a whole long, with no fractional part.
 */
public class User {

    private long amount;
    private String currency;

    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

}

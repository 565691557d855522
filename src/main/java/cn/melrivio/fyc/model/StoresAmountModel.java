/*
 * Holds a store's department name, payment account id, available balance and payment URL. The
 * plain accessors follow the underscored field names, and the Strings stay null until set.
 */
package cn.melrivio.fyc.model;

public class StoresAmountModel
{
    private String dept_name;
    private String payAccountId;
    /**
     * A double, so summed balances can carry binary rounding error; compare and display with that
     * in mind.
     */
    private double availableBalance;
    private String pay_url;

    public String getDept_name()
    {
        return dept_name;
    }

    public void setDept_name(String dept_name)
    {
        this.dept_name = dept_name;
    }

    public String getPayAccountId()
    {
        return payAccountId;
    }

    public void setPayAccountId(String payAccountId)
    {
        this.payAccountId = payAccountId;
    }

    public double getAvailableBalance()
    {
        return availableBalance;
    }

    public void setAvailableBalance(double availableBalance)
    {
        this.availableBalance = availableBalance;
    }

    public String getPay_url()
    {
        return pay_url;
    }

    public void setPay_url(String pay_url)
    {
        this.pay_url = pay_url;
    }
}

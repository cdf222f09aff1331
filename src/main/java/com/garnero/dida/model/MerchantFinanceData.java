/*
 * A Serializable bean holding one account period's label and four double amounts: income, profit,
 * amount awaiting withdrawal and amount already withdrawn. It has plain getters and setters.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class MerchantFinanceData implements Serializable {
	/**账期*/
	private String accountPeriod;

	/**账期(元)—收入*/
	private double decimal;

	/**账期(元)—利润*/
	private double profit;

	/**账期(元)—待提款*/
	private double withdraw;

	/**账期(元)—已提款*/
	private double withdrawals;

	public String getAccountPeriod() {
		return accountPeriod;
	}

	public void setAccountPeriod(String accountPeriod) {
		this.accountPeriod = accountPeriod;
	}

	/**
	 * Returns the period's income; the figure lives in the field named decimal.
	 */
	public double getDecimal() {
		return decimal;
	}

	public void setDecimal(double decimal) {
		this.decimal = decimal;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}

	public double getWithdraw() {
		return withdraw;
	}

	public void setWithdraw(double withdraw) {
		this.withdraw = withdraw;
	}

	public double getWithdrawals() {
		return withdrawals;
	}

	public void setWithdrawals(double withdrawals) {
		this.withdrawals = withdrawals;
	}
}

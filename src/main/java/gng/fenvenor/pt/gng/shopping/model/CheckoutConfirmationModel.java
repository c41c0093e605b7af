/*
 * Gathers everything a checkout confirmation shows into one mutable holder. It keeps the product
 * lines, the money amounts, the discounts, and separate delivery and tax identities, each with an
 * Address. The constructor sets every field at once, and each field also has a getter and a
 * setter. Nothing is computed or checked, so total is whatever the caller passes and is not tied
 * to subtotal, VAT, shipping or discounts.
 */
package gng.fenvenor.pt.gng.shopping.model;

import gng.fenvenor.pt.gng.database.Address;

public class CheckoutConfirmationModel {

	private CheckoutProduct[] products;
	private double total;
	private double subtotal;
	/**
	 * Stored as an int, apart from vatValue; the class never derives one from the other.
	 */
	private int appliedVAT;
	private double vatValue;
	private double shippingValue;
	/**
	 * Kept beside shippingValue. hasFreeShipping returns only this flag and never looks at
	 * shippingValue.
	 */
	private boolean freeShipping;

	private Discount[] discounts;

	private String deliveryTitle; //Shipment
	private String deliveryName;
	private Address deliveryAddress;

	private String taxName;
	private String taxNumber;
	private Address taxAddress;

	/**
	 * Several neighbouring parameters share a type: total and subtotal are both doubles, and
	 * deliveryTitle and deliveryName are both Strings. The compiler cannot catch a swap between
	 * such values, so callers must follow this exact order.
	 */
	public CheckoutConfirmationModel(CheckoutProduct[] products, double total, double subtotal, int appliedVAT, double vatValue, double shippingValue, boolean freeShipping, Discount[] discounts, String deliveryTitle, String deliveryName, Address deliveryAddress, String taxName, String taxNumber, Address taxAddress) {
		this.products = products;
		this.total = total;
		this.subtotal = subtotal;
		this.appliedVAT = appliedVAT;
		this.vatValue = vatValue;
		this.shippingValue = shippingValue;
		this.freeShipping = freeShipping;
		this.discounts = discounts;
		this.deliveryTitle = deliveryTitle;
		this.deliveryName = deliveryName;
		this.deliveryAddress = deliveryAddress;
		this.taxName = taxName;
		this.taxNumber = taxNumber;
		this.taxAddress = taxAddress;
	}

	public CheckoutProduct[] getProducts() {
		return products;
	}

	public void setProducts(CheckoutProduct[] products) {
		this.products = products;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public int getAppliedVAT() {
		return appliedVAT;
	}

	public void setAppliedVAT(int appliedVAT) {
		this.appliedVAT = appliedVAT;
	}

	public double getVatValue() {
		return vatValue;
	}

	public void setVatValue(double vatValue) {
		this.vatValue = vatValue;
	}

	public double getShippingValue() {
		return shippingValue;
	}

	public void setShippingValue(double shippingValue) {
		this.shippingValue = shippingValue;
	}

	public boolean hasFreeShipping() {
		return freeShipping;
	}

	public void setFreeShipping(boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	public Discount[] getDiscounts() {
		return discounts;
	}

	public void setDiscounts(Discount[] discounts) {
		this.discounts = discounts;
	}

	public String getDeliveryTitle() {
		return deliveryTitle;
	}

	public void setDeliveryTitle(String deliveryTitle) {
		this.deliveryTitle = deliveryTitle;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getTaxName() {
		return taxName;
	}

	public void setTaxName(String taxName) {
		this.taxName = taxName;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}

	public Address getTaxAddress() {
		return taxAddress;
	}

	public void setTaxAddress(Address taxAddress) {
		this.taxAddress = taxAddress;
	}

	/**
	 * One product line on the confirmation, with public fields and no checks. price is stored as
	 * given and is not multiplied by quantity here.
	 */
	public static class CheckoutProduct {
		public String name;
		public int quantity;
		public double price;
		public String reference;
		public String store;
		public String imageUrl;

		public CheckoutProduct(String name, int quantity, double price, String reference, String store, String imageUrl) {
			this.name = name;
			this.quantity = quantity;
			this.price = price;
			this.reference = reference;
			this.store = store;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * A named discount amount. value is stored as given, with no sign or range rule, and nothing
	 * here subtracts it from a total.
	 */
	public static class Discount {
		public String name;
		public double value;

		public Discount(String name, double value) {
			this.name = name;
			this.value = value;
		}
	}
}

/*
 * Holds one package's fields as strings plus a picked flag, filled through setters and shown row
 * by row by PackageAdapter.
 */
package unnamed;

import java.io.Serializable;

/**
 * One package waiting in a box. Serializable, since the selected entries travel to the signature
 * screen as an Object[] extra.
 */
public class PackageEntry implements Serializable {
	/**
	 * Set explicitly, so the stream id does not depend on the default computed from the class's
	 * members.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getRequestId. PackageAdapter keys its selection and row tags by it, so two
	 * entries with the same id are checked and unchecked together.
	 */
	public String packageId;
	/**
	 * Kept as strings; PackageAdapter prints a null as blank.
	 */
	public String boxNumber;
	public String lastName;
	public String sender;
	public String receive;
	public String receiptNumber;
	public String shipperId;
	public String tracking;
	public String status;
	public boolean picked;

	/**
	 * The package id, which is sent with the signature.
	 */
	public String getRequestId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(String boxNumber) {
		this.boxNumber = boxNumber;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getShipperId() {
		return shipperId;
	}

	public void setShipperId(String shipperId) {
		this.shipperId = shipperId;
	}

	public String getTracking() {
		return tracking;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPicked(boolean picked) {
		this.picked = picked;
	}
}

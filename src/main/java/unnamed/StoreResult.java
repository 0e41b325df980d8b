/*
 * Carries a store's name through its accessors.
 */
package unnamed;

public class StoreResult {
	public String storeName;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}

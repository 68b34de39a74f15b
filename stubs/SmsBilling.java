/**
 * Stand-in for the handset's SMS billing, which is not rebuilt here. It answers every purchase
 * request unpaid; only a test's own call to setPaid changes that.
 */
final class SmsBilling {

	private static boolean paid;

	static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Asks for one purchase step; true when it was paid.
	 */
	static boolean send() {
		return paid;
	}
}

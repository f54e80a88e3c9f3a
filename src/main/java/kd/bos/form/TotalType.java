package kd.bos.form;

/**
 * Which rows an entry grid's footer totals cover: every row of the entry, the rows of the page
 * shown, or the selected rows. The string value is what grid metadata stores and the client
 * receives.
 */
public enum TotalType {
	All("all"),
	Page("page"),
	Selected("selected");

	private final String value;

	TotalType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The total type with this value or name (case ignored); null for blank or unknown text.
	 */
	public static TotalType createTotalType(String totalType) {
		if (totalType == null) {
			return null;
		}
		String t = totalType.trim();
		for (TotalType type : values()) {
			if (type.value.equalsIgnoreCase(t) || type.name().equalsIgnoreCase(t)) {
				return type;
			}
		}
		return null;
	}
}

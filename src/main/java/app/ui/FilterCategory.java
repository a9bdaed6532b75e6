/*
 * Three filter categories, each pairing a fixed raw value of 0, 1 or 2 with a display label.
 */
package app.ui;

public enum FilterCategory {
    CB_ADULT(0, "Adult Filter"),
    CB_FAMILY(1, "Family Filter"),
    CB_SECURITY(2, "Security Filter");

    public final int rawValue;
    public final String description;

    FilterCategory(int _rawValue, String _description) {
        this.rawValue = _rawValue;
        this.description = _description;
    }
}

/*
 * Param that holds a string value fixed at construction and reports ParamType.String.
 */
package fx;

public class StringParam extends Param {
    String value = "";

    public StringParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public ParamType getType() {
        return ParamType.String;
    }

    public String getValue() {
        return value;
    }
}

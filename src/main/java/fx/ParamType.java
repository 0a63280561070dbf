/*
 * Kinds of value a Param reports through getType.
 */
package fx;

public enum ParamType {
    Float, Int, String, Image, Color, Unknown,
}

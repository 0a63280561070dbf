/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package app.res.ids;

public final class ResourceIds
{
  public static final int id = 2130969610;
}

/*
 * Holds three fixed, consecutive integer resource identifiers as public constants.
 */
package app.res.ids;

public final class DimensionIds
{
  
  public static final int firstId = 2131165558;
  public static final int secondId = 2131165559;
  public static final int thirdId = 2131165560;
  
}

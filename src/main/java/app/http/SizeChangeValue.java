/*
 * Holds a fixed unit type and size; type 2 stores pixels and type 1 stores fractions.
 */
package app.http;

/**
 * 视图尺寸改变实现
 *
 */
public final class SizeChangeValue
{
    public final int unitType;
    public final float sizeValue;

    public SizeChangeValue(int type, float value)
    {
        unitType = type;
        sizeValue = value;
    }
}

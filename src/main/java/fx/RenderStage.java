/*
 * Two plain constants with no fields; Preview has ordinal 0.
 */
package fx;

/**
 * Where a frame goes: the on-screen preview or the encoder output.
 */
public enum RenderStage {
	Preview, Output
}

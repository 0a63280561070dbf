/*
 * Contract that turns a string into a string digest.
 */
package app.hashing;

public interface Hasher {
	public String hash(String content);
}

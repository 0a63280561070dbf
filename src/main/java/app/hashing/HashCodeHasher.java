/*
 * Returns String.hashCode as decimal text, possibly negative; "a" gives "97".
 */
package app.hashing;

public class HashCodeHasher implements Hasher {
	@Override
	public String hash(String content) {
		return String.valueOf(content.hashCode());
	}
}

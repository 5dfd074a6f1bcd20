package com.ixlazo.alfred.data;

/**
 * The category a place belongs to, as the server sends it; numberOfResults is counted by the client.
 * Two intents with the same id are equal, so places can be grouped by intent.
 */
public class Intent {

	public String id;
	public String name;
	public int numberOfResults;

	public Intent() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Intent))
			return false;
		String other = ((Intent) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}

package ro.evvono.dvt.utils;

/**
 * An interface used to get the distance between 2 words.
 * 
 */
public interface IPhoneticDistanceAlgorithm {
	/**
	 * The unit and range of the distance are up to the implementation.
	 */
	public int getDistance(String left, String right);
}

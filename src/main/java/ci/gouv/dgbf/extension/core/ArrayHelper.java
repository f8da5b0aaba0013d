/*
 * Reports an array empty when null or of zero length.
 */
package ci.gouv.dgbf.extension.core;

public class ArrayHelper {

	public <T> Boolean isEmpty(Class<T> klass, T[] array) {
		return array == null || array.length == 0;
	}
}

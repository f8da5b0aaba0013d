/*
 * Reports a collection empty when null or holding no elements.
 */
package ci.gouv.dgbf.extension.core;

import java.util.Collection;

public class CollectionHelper {

	public Boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}

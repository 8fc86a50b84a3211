/*
 * Callbacks for object requests: a ready object, an error for an object id, or an info request.
 */
package com.dralelix.sdk.core;

import java.util.List;

interface ServerRequestListener {

    void onObjectReady(DQObject object);

    void onObjectError(String id, DQError error);

    void onInfoRequested(String identifier, String identifier2, List<Integer> searchableAreas, List<Integer> searchableIDs);

}

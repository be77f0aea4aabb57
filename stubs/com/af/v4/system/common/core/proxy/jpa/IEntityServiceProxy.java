package com.af.v4.system.common.core.proxy.jpa;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the framework's entity service; each entity lives in the table of its name.
 */
public interface IEntityServiceProxy {

    static IConditionProxy getCondition() {
        return new IConditionProxy();
    }

    /**
     * Inserts a row without "id", else updates the given columns; answers {"id": "<id>"}.
     */
    JSONObject partialSave(String entityName, JSONObject row);

    JSONArray getByCondition(String entityName, IConditionProxy condition);

    JSONObject getById(String entityName, Object id);
}

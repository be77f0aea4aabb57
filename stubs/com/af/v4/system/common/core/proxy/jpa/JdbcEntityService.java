package com.af.v4.system.common.core.proxy.jpa;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's entity service, over Spring's JDBC.
 */
@Service
public class JdbcEntityService implements IEntityServiceProxy {

    private final NamedParameterJdbcTemplate jdbc;

    public JdbcEntityService(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public JSONObject partialSave(String entityName, JSONObject row) {
        Map<String, Object> values = row.toMap();
        if (!row.has("id")) {
            Number id = new SimpleJdbcInsert(jdbc.getJdbcTemplate()).withTableName(entityName)
                    .usingGeneratedKeyColumns("id").executeAndReturnKey(values);
            return new JSONObject().put("id", id.toString());
        }
        String set = values.keySet().stream().filter(column -> !column.equals("id"))
                .map(column -> column + " = :" + column).collect(Collectors.joining(", "));
        jdbc.update("UPDATE " + entityName + " SET " + set + " WHERE id = :id", values);
        return new JSONObject().put("id", String.valueOf(row.get("id")));
    }

    @Override
    public JSONArray getByCondition(String entityName, IConditionProxy condition) {
        return new JSONArray(select(entityName, condition.equals));
    }

    @Override
    public JSONObject getById(String entityName, Object id) {
        List<Map<String, Object>> rows = select(entityName, Map.of("id", id));
        return rows.isEmpty() ? null : new JSONObject(rows.get(0));
    }

    private List<Map<String, Object>> select(String entityName, Map<String, Object> equals) {
        String where = equals.keySet().stream().map(column -> column + " = :" + column)
                .collect(Collectors.joining(" AND "));
        return jdbc.queryForList("SELECT * FROM " + entityName + " WHERE " + where, equals);
    }
}

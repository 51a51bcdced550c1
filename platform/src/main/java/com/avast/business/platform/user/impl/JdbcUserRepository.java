/*
 * Reads and writes rows of platform_user through a JdbcTemplate. Each query selects the same
 * COLUMNS list and passes every row through map to build a UserRecord. Only valid rows count in
 * the id lookup and in the external-id-plus-shard lookup. save upserts on id after raising the
 * record's version, and delete removes the row outright.
 */
package com.avast.business.platform.user.impl;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.id.IdUtil;
import com.avast.business.platform.user.UserRepository;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.platform.user.model.UserType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Users in the database of the current shard (table platform_user), reached through the program's sharded data
 * source.
 */
@Named
public class JdbcUserRepository implements UserRepository<UserRecord> {

    /**
     * Save depends on this order: its nine placeholders are filled in the same sequence. map reads
     * the columns by name instead.
     */
    private static final String COLUMNS = "id, id_uuid, type, status, last_login, version, application_account_id, shard_context, valid";

    private final JdbcTemplate jdbcTemplate;

    @Inject
    public JdbcUserRepository(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Optional<UserRecord> findByIdAndValidIsTrue(UUID userId) {
        // Only rows with valid true are returned; when none match, findFirst yields an empty
        // Optional.
        return jdbcTemplate.query("SELECT " + COLUMNS + " FROM platform_user WHERE id = ? AND valid", this::map, userId)
                .stream().findFirst();
    }

    @Override
    public List<UserRecord> findByIdIn(Collection<UUID> userIds) {
        // An empty collection would produce "IN ()", which is not valid SQL, so it returns early
        // with an empty list.
        if (userIds.isEmpty()) {
            return Collections.emptyList();
        }
        // NamedParameterJdbcTemplate expands the collection into one placeholder per id. Rows here
        // are not filtered on valid.
        return new NamedParameterJdbcTemplate(jdbcTemplate).query("SELECT " + COLUMNS + " FROM platform_user WHERE id IN (:ids)",
                new MapSqlParameterSource("ids", userIds), this::map);
    }

    @Override
    public Optional<UserRecord> findByIdUuidAndShardContext(String uuid, ShardContext<?> shardContext) {
        // shard_context is stored as a UUID, so the context's bytes are converted with
        // IdUtil.idAsUuid. The conversion needs a 16-byte value to match.
        return jdbcTemplate.query("SELECT " + COLUMNS + " FROM platform_user WHERE id_uuid = ? AND shard_context = ? AND valid",
                this::map, uuid, IdUtil.idAsUuid(shardContext.getValueAsBytes())).stream().findFirst();
    }

    @Override
    public void delete(UserRecord user) {
        jdbcTemplate.update("DELETE FROM platform_user WHERE id = ?", user.getId());
    }

    /**
     * Stores the user and gives it the next version.
     */
    @Override
    public UserRecord save(UserRecord user) {
        // The record is changed before the write. A new record built with version 0 is stored as
        // 1, and it keeps the higher version even if the update throws.
        user.setVersion(user.getVersion() + 1);
        // On an existing id, only status, last_login, version and valid are overwritten. id_uuid,
        // type, application_account_id and shard_context keep the values from the first insert.
        jdbcTemplate.update("INSERT INTO platform_user (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                        + " ON CONFLICT (id) DO UPDATE SET status = excluded.status, last_login = excluded.last_login,"
                        + " version = excluded.version, valid = excluded.valid",
                user.getId(), user.getIdUuid(), user.getType().name(), user.getStatus().name(),
                user.getLastLogin() == null ? null : Timestamp.from(user.getLastLogin()), user.getVersion(),
                user.getApplicationAccountId(), user.getShardContext(), user.isValid());
        return user;
    }

    /**
     * A null last_login stays null. An unknown type or status name makes valueOf throw
     * IllegalArgumentException.
     */
    private UserRecord map(ResultSet row, int rowNumber) throws SQLException {
        Timestamp lastLogin = row.getTimestamp("last_login");
        return new UserRecord(row.getObject("id", UUID.class), row.getString("id_uuid"), UserType.valueOf(row.getString("type")),
                UserStatus.valueOf(row.getString("status")), lastLogin == null ? null : lastLogin.toInstant(), row.getLong("version"),
                row.getObject("application_account_id", UUID.class), row.getObject("shard_context", UUID.class), row.getBoolean("valid"));
    }
}

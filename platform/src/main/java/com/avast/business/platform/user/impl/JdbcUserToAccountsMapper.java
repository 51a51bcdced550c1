/*
 * Keeps the user-to-account mapping rows of user_account_mapping. Every public method sends its
 * SQL through inGlobalShard, so the executor runs it under the global shard's context instead of
 * the caller's. Account keys are written and matched as ShardAwareId web-id strings. Read queries
 * share the SELECT prefix and build each UserAccountMapping through map.
 */
package com.avast.business.platform.user.impl;

import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.avast.business.platform.user.connector.UserToAccountsMapper;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserAccountMapping;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Which accounts a user belongs to (table user_account_mapping), kept in the global shard, where every request can
 * reach it before it knows its account.
 */
@Named
public class JdbcUserToAccountsMapper implements UserToAccountsMapper {

    /**
     * Ends with "WHERE ", so each caller appends its own condition and ordering.
     */
    private static final String SELECT = "SELECT user_id, account_key, account_name, last_login FROM user_account_mapping WHERE ";

    private final JdbcTemplate jdbcTemplate;
    private final ExecutionContextExecutor executor;
    private final GlobalShardingBeanSettings globalShardingSettings;

    @Inject
    public JdbcUserToAccountsMapper(JdbcTemplate jdbcTemplate, ExecutionContextExecutor executor,
                                    GlobalShardingBeanSettings globalShardingSettings) {
        this.jdbcTemplate = jdbcTemplate;
        this.executor = executor;
        this.globalShardingSettings = globalShardingSettings;
    }

    /**
     * Runs the work under the global shard context that GlobalShardingBeanSettings supplies, and
     * returns the work's result.
     */
    private <T> T inGlobalShard(Callable<T> work) {
        return executor.inExecutionContext(globalShardingSettings.shardContext(), work);
    }

    @Override
    public List<UserAccountMapping> getAccounts(String userId) {
        // Sorted by account_key, so a user's accounts come back in a stable order.
        return inGlobalShard(() -> jdbcTemplate.query(SELECT + "user_id = ? ORDER BY account_key", this::map, userId));
    }

    @Override
    public boolean hasAnyAccount(String userId) {
        // Loads the whole list and tests only whether it is empty.
        return !getAccounts(userId).isEmpty();
    }

    @Override
    public boolean hasAccount(ExternalUser externalUser, ShardAwareId accountKey) {
        // True only when exactly one row matches; either zero rows or duplicate rows give false.
        return inGlobalShard(() -> jdbcTemplate.query(SELECT + "user_id = ? AND account_key = ?", this::map, externalUser.getId(),
                accountKey.asWebId())).size() == 1;
    }

    @Override
    public void addAccount(String userId, ShardAwareId accountKey) {
        // ON CONFLICT DO NOTHING makes adding an existing pair a no-op. A new row leaves
        // account_name and last_login null.
        inGlobalShard(() -> jdbcTemplate.update("INSERT INTO user_account_mapping (user_id, account_key) VALUES (?, ?)"
                + " ON CONFLICT DO NOTHING", userId, accountKey.asWebId()));
    }

    @Override
    public void removeAccount(String userId, ShardAwareId accountKey) {
        inGlobalShard(() -> jdbcTemplate.update("DELETE FROM user_account_mapping WHERE user_id = ? AND account_key = ?", userId,
                accountKey.asWebId()));
    }

    @Override
    public void updateAccountName(ShardAwareId accountKey, String name) {
        // Renames the account on every user's row for that key, not just on one user's row.
        inGlobalShard(() -> jdbcTemplate.update("UPDATE user_account_mapping SET account_name = ? WHERE account_key = ?", name,
                accountKey.asWebId()));
    }

    @Override
    public void updateLastLogin(String userId, ShardAwareId accountKey, Date loginDate) {
        // The Date becomes a SQL Timestamp. When the pair has no row, nothing is updated and
        // nothing fails.
        inGlobalShard(() -> jdbcTemplate.update("UPDATE user_account_mapping SET last_login = ? WHERE user_id = ? AND account_key = ?",
                new Timestamp(loginDate.getTime()), userId, accountKey.asWebId()));
    }

    @Override
    public List<UserAccountMapping> getUsers(ShardAwareId accountKey) {
        // Lists the account's users sorted by user_id.
        return inGlobalShard(() -> jdbcTemplate.query(SELECT + "account_key = ? ORDER BY user_id", this::map, accountKey.asWebId()));
    }

    /**
     * A null last_login column maps to a null Instant.
     */
    private UserAccountMapping map(ResultSet row, int rowNumber) throws SQLException {
        Timestamp lastLogin = row.getTimestamp("last_login");
        return new UserAccountMapping(row.getString("user_id"), row.getString("account_key"), row.getString("account_name"),
                lastLogin == null ? null : lastLogin.toInstant());
    }
}

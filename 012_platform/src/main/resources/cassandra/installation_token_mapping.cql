-- The table of CassandraInstallationTokenMappingRepository (entity InstallationTokenMapping), in the caller's keyspace.
CREATE TABLE IF NOT EXISTS installation_token_mapping (
    installation_token text PRIMARY KEY,
    account_key text
);

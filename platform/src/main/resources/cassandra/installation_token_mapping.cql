-- The table of CassandraInstallationTokenMappingRepository (entity InstallationTokenMapping), in the caller's keyspace.
-- Tokens are ASCII: the repository treats a token with other characters as having no mapping.
CREATE TABLE IF NOT EXISTS installation_token_mapping (
    installation_token ascii PRIMARY KEY,
    account_key text
);

-- The users of the accounts of a shard.
CREATE TABLE platform_user (
    id                     UUID PRIMARY KEY,
    id_uuid                VARCHAR(64) NOT NULL,
    type                   VARCHAR(32) NOT NULL,
    status                 VARCHAR(32) NOT NULL,
    last_login             TIMESTAMP WITH TIME ZONE,
    version                BIGINT NOT NULL,
    application_account_id UUID NOT NULL,
    shard_context          UUID NOT NULL,
    valid                  BOOLEAN NOT NULL
);

CREATE INDEX platform_user_id_uuid ON platform_user (id_uuid, shard_context);

-- Which accounts a user of the identity provider belongs to; kept in the global shard.
CREATE TABLE user_account_mapping (
    user_id      VARCHAR(64) NOT NULL,
    account_key  VARCHAR(128) NOT NULL,
    account_name VARCHAR(255),
    last_login   TIMESTAMP WITH TIME ZONE,
    PRIMARY KEY (user_id, account_key)
);

-- The tests' own entity.
CREATE TABLE test_item (
    id         UUID PRIMARY KEY,
    version    BIGINT NOT NULL,
    valid      BOOLEAN NOT NULL,
    company_id UUID NOT NULL,
    parent_id  UUID REFERENCES test_item (id),
    name       VARCHAR(255),
    amount     BIGINT NOT NULL,
    active     BOOLEAN NOT NULL,
    tags       VARCHAR(1000),
    created_at BIGINT
);

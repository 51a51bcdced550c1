-- Events of the asynchronous bus waiting for their subscriber: one row per event and subscriber.
CREATE TABLE async_event (
    id                     UUID PRIMARY KEY,
    version                BIGINT NOT NULL,
    valid                  BOOLEAN NOT NULL,
    company_id             UUID,
    source                 UUID,
    subscriber_class_id    VARCHAR(255) NOT NULL,
    event_class_id         VARCHAR(255) NOT NULL,
    event                  TEXT NOT NULL,
    execution_context      TEXT,
    execution_context_type VARCHAR(255),
    last_read              BIGINT NOT NULL,
    failed                 BOOLEAN NOT NULL,
    created                BIGINT NOT NULL
);

CREATE INDEX async_event_failed_last_read ON async_event (failed, last_read);

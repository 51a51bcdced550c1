/*
 * A stored test entity with a ByteString id, holding a company id, a parent item id and plain
 * fields of several kinds (text, number, flag, list, instant). Its copy method rebuilds the item
 * through the full constructor. It then carries over the inherited id, version and validity flag,
 * and the creation instant, which the constructor would otherwise reset.
 */
package com.avast.business.application.persistence;

import com.avast.business.persistence.mybatis.dao.ByteStringPersistable;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.annotation.ForeignObjectProperty;
import com.google.protobuf.ByteString;

import java.time.Instant;
import java.util.List;

/**
 * The tests' own stored entity: it belongs to a company, whose id is its shard context.
 */
public class TestItem extends ByteStringPersistable {

    /**
     * Read by TestItemShardContextLookup as the item's shard context.
     */
    private ByteString companyId;
    /**
     * Annotated as pointing at another TestItem through its id.
     */
    @ForeignObjectProperty(foreignClass = TestItem.class)
    private ByteString parentId;
    private String name;
    private long amount;
    private boolean active;
    private List<String> tags;
    private Instant createdAt;

    public TestItem() {
    }

    public TestItem(ByteString companyId, ByteString parentId, String name, long amount, boolean active, List<String> tags) {
        this.companyId = companyId;
        this.parentId = parentId;
        this.name = name;
        this.amount = amount;
        this.active = active;
        this.tags = tags;
        // A fixed instant rather than the current time, so every item built by this constructor
        // carries the same creation instant.
        this.createdAt = Instant.ofEpochMilli(1_700_000_000_000L);
    }

    @Override
    public Persistable copy() {
        // The tags list is passed on as it is, so the copy and the original share one list object.
        TestItem copy = new TestItem(companyId, parentId, name, amount, active, tags);
        copy.setId(id);
        copy.setVersion(version);
        copy.setValid(valid);
        // Set after construction because the constructor always writes the fixed instant; without
        // this step the copy would lose a creation time changed through setCreatedAt.
        copy.createdAt = createdAt;
        return copy;
    }

    public ByteString getCompanyId() {
        return companyId;
    }

    public void setCompanyId(ByteString companyId) {
        this.companyId = companyId;
    }

    public ByteString getParentId() {
        return parentId;
    }

    public void setParentId(ByteString parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }
}

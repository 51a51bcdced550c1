/*
 * Lets callers store a batch of test items, with an optional failure after storing, and count the
 * items of one company.
 */
package com.avast.business.application.persistence;

import com.google.protobuf.ByteString;

import java.util.List;

public interface TestItemOperations {

    void createAll(List<TestItem> items, boolean failAtEnd);

    int count(ByteString companyId);
}

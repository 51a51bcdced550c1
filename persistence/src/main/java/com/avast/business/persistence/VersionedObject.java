/*
 * Declares one accessor that exposes an object's version as a long.
 */
package com.avast.business.persistence;

public interface VersionedObject {

  long getVersion();

}

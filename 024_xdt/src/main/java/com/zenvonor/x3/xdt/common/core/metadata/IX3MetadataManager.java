package com.zenvonor.x3.xdt.common.core.metadata;

/**
 * Interface for metadata management.
 */
public interface IX3MetadataManager {
}

/*
 * Kinds of source, as plain constants with no values or behaviour.
 */
package unnamed;

/**
 * 来源类型
 */
enum SourceType {
    PLATFORM,
    USER,
    HQ,
    STOCK,
    H5,
    H5_CPB;
}

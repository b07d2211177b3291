package unnamed;

/**
 * 是否二元选择
 */
enum YesNo {
    /**
     * Declaration order fixes the ordinals: YES is 0 and NO is 1. Reordering changes them.
     */
    YES, // 是
    NO;// 否
}

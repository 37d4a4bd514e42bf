/*
 * Orders queued commands by priority and then id, with equality and hash code built from the same
 * two fields so they agree with the ordering.
 */
package com.velnenor.androidapp.common.command;

/**
 * Representation of a {@link Command} in a prioritized queue.
 */
public class CommandInfo implements Comparable<CommandInfo> {

    Command mCommand;

    int mId;

    int mPriority;

    @Override
    public int compareTo(CommandInfo another) {
        // Ascending priority; for equal priority, higher id first.
        int result = -1;
        // With priorities 1 and 2 the result is -1; with equal priority, id 5 against id 3 also
        // gives -1, so id 5 sorts first.
        if (mPriority < another.mPriority) {
            result = -1;
        } else if (mPriority > another.mPriority) {
            result = 1;
        } else if (mId > another.mId) {
            result = -1;
        } else if (mId < another.mId) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof CommandInfo
                ? compareTo((CommandInfo) object) == 0 : super.equals(object);
    }

    @Override
    public int hashCode() {
        // Priority 2 with id 7 hashes the string "2_7", so objects that compare as equal hash
        // alike.
        return (mPriority + "_" + mId).hashCode();
    }
}

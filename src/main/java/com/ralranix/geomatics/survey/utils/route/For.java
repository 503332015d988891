/*
 * Steps an int cursor one value at a time from from to to inclusive, upward when from ≤ to and
 * downward otherwise; each next() moves it and reports whether it is still in range.
 */
package com.ralranix.geomatics.survey.utils.route;

public class For {
    private int mFrom = -1;
    private int mTo;
    private int mCurrentPosition;
    private boolean mIsIncrease;


    public For(int from, int to) {
        mFrom = from;
        mTo = to;
        mIsIncrease = mFrom <= mTo;
        if (mIsIncrease) {
            // One step before from, so For(2,4) gives 2, 3, 4 on three next() calls and false on
            // the fourth.
            mCurrentPosition = mFrom - 1;
        } else {
            mCurrentPosition = mFrom + 1;
        }
    }

    private int getCount() {
        final int count;
        if (mTo - mFrom == 0) {
            count = 0;
        } else {
            count = mTo - mFrom + 1;
        }


        return count;
    }

    public void reset() {
        if (mIsIncrease) {
            mCurrentPosition = mFrom - 1;
        } else {
            mCurrentPosition = mFrom + 1;
        }
    }

    public boolean next() {
        if (mIsIncrease) {
            return ++mCurrentPosition <= mTo;
        } else {
            return --mCurrentPosition >= mTo;
        }
    }

    public int getPosition() {
        return mCurrentPosition;
    }
}

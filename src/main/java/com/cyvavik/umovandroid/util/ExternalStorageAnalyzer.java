/*
 * Reports the size and free space of the primary external storage from one StatFs snapshot taken
 * in the constructor, so later calls show the figures from that moment. Byte counts are block
 * count times block size, computed in double. The GB and percentage methods are derived from those
 * byte counts.
 */
package com.cyvavik.umovandroid.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.NumberFormat;

public class ExternalStorageAnalyzer {

    private StatFs statFs;

    public ExternalStorageAnalyzer(){
        statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Rounds used/total × 100 to a whole number through NumberFormat and parses the text back,
     * e.g. 32 GB total and 8 GB free give 75.0, then "75", then 75. A zero total gives NaN or
     * infinity, whose text fails to parse, so 0 is returned.
     */
    public int getExternalUsagePercentage(){
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        double totalSpace = getExternalTotalSpaceInBytes();
        double availableSpace = getExternalAvailableSpaceInBytes();
        double usedSpace = totalSpace - availableSpace;
        try{
            int usedSpacePercentage =
                    Integer.parseInt(numberFormat.format( (usedSpace * 100.0) / totalSpace));
            return usedSpacePercentage;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getExternalTotalSpaceInBytes(){
        try {
            // The cast to double comes before the multiply, so large block counts can't overflow
            // int; any exception returns -1.
            double m_totalExternalSpace = statFs.getBlockCount() * (double) statFs.getBlockSize();
            return m_totalExternalSpace;
        } catch (Exception e){
            return -1;
        }
    }

    /**
     * Divides by 2^30 and rounds to two decimals, e.g. 1610612736 bytes gives 1.5. The -1 failure
     * value becomes 0.0.
     */
    public double getExternalTotalSpaceInGB(){
        double totalSpaceBytes = getExternalTotalSpaceInBytes();
        double gb = 1024 * 1024 * 1024;
        double gigaTotal = totalSpaceBytes / gb;
        gigaTotal = Math.round(gigaTotal * 100);
        gigaTotal = gigaTotal / 100.0;

        return gigaTotal;
    }

    public double getExternalAvailableSpaceInBytes(){
        double m_availableExternalSpace = -1;
        try {
            m_availableExternalSpace = (double) statFs.getAvailableBlocks() * (double) statFs.getBlockSize();
        } catch (Exception e){  }
        return m_availableExternalSpace;
    }

    public double getExternalAvailableSpaceInGB(){
        double availableSpaceBytes = getExternalAvailableSpaceInBytes();
        double gb = 1024 * 1024 * 1024;
        double gigaAvailable = availableSpaceBytes / gb;
        gigaAvailable = Math.round(gigaAvailable * 100);
        gigaAvailable = gigaAvailable / 100.0;

        return gigaAvailable;
    }
}

/*
 * Stores a grid of objects in one row-major Object array, where cell (row, column) sits at
 * row*columnCount+column, and grows that array when setValue writes past its end. Reads outside
 * the grid, or of null cells, return the configurable emptyValue instead of failing. Rows are
 * copied, moved or removed by shifting blocks of the flat array. rowCount tracks the highest row
 * index written or moved into, not a count of rows.
 */
package com.quarivan.ui.swing.table;

import java.util.Date;

/**
  * A two-dimensional array kept in a single flat array that
  * grows by row increments when a value is stored beyond
  * its current size.
  */


public class Flexible2DArray
{
    /**
     * Highest flat index setValue will grow the array to reach; writes at or beyond it are
     * dropped.
     */
    public static final int MAX_SIZE=Integer.MAX_VALUE-1;
    public static final int DEFAULT_ROW_COUNT=100;
    public static final int DEFAULT_ROW_INCREMENT=100;

    private int initialRowCount;
    private int rowCount;
    private int rowIncrement;
    private int columnCount;

    /**
     * Row-major cell storage, sized initialRowCount*columnCount at first and enlarged only by
     * stretchArray.
     */
    private Object []data;

    private Object emptyValue=null;

    public Flexible2DArray(int columnCount)
    {
        this(DEFAULT_ROW_COUNT,columnCount,DEFAULT_ROW_INCREMENT);
    }

    public Flexible2DArray(int initialRowCount,int columnCount)
    {
        this(initialRowCount,columnCount,DEFAULT_ROW_INCREMENT);
    }

    public Flexible2DArray(int initialRowCount,int columnCount,int rowIncrement)
    {
        this.initialRowCount=initialRowCount;
        this.columnCount=columnCount;
        this.rowIncrement=rowIncrement;
        data=new Object[initialRowCount*columnCount];
        rowCount=0;
    }

    public Object getValue(int row,int column)
    {
        if (row<0 || column<0 || column>=columnCount) return emptyValue;
        int location=row*columnCount+column;
        // The negative test catches a row*columnCount product that overflowed int.
        if (location<0 || location >= data.length) return emptyValue;
        if (data[location]==null) return emptyValue;
        return data[location];
    }

    public void setValue(int row,int column,Object value)
    {
        if (row<0 || column<0 || column>=columnCount) return ;

        int location=row*columnCount+column;
        if (location<0) return ;//cannot access them.

        if (location<data.length)
        { //storage available in the array.
            // rowCount keeps the largest row index written so far, so writing row 4 into an empty
            // array leaves it at 4.
            rowCount=(rowCount<row)?row:rowCount;//update row count
            data[location]=value;
            return ;
        }
        if (location <MAX_SIZE) //grow the array to make room.
        {
            try {
               stretchArray(location);
               rowCount=(rowCount<row)?row:rowCount;//update row count
               data[location]=value;
            }
            catch (Exception ae)
            {
               // An exception from growing or storing is printed and the write is abandoned.
               System.out.println("Array copy in Flexible2DArray gave exception : "+ae.getMessage());
             }
           return ;
        }
        return ;//beyond MAX_SIZE, cannot store it.
    }

    // src and dst are row numbers.
    public void copyRow(int src,int dst)
    {
        try {
            // Overwrites row dst with row src; bad row numbers are reported on standard output
            // instead of thrown.
            System.arraycopy(data,src*columnCount,data,dst*columnCount,columnCount);
        }
        catch (Exception ae)
        {
            System.out.println("Flexible2DArray : Row copy failed with exception : "+ae.getMessage());
        }
    }

    public void removeRow(int row)
    {
        int location=row*columnCount;
        // Shifts every later cell up by one row and nulls the last columnCount slots, so capacity
        // is unchanged.
        if (data.length >=location+columnCount)
        {
            System.arraycopy(data,location+columnCount,data,location,(data.length-location-columnCount));
            for (int i=1;i<=columnCount;i++)
                data[data.length-i]=null;
        }
        // rowCount drops only when the removed row is at or below it.
        if (row <=rowCount && rowCount>0) rowCount--;
    }

    public void moveRow(int src,int dst)
    {
        // The long cast keeps the bounds product from overflowing; out-of-range rows make the move
        // a no-op.
        if (src<0 || dst<0 || ((long)Math.max(src,dst)+1)*columnCount>data.length) return;
        Object []row=new Object[columnCount];
        System.arraycopy(data,src*columnCount,row,0,columnCount);
        // The rows between src and dst move one place toward src, so none is overwritten, and
        // the src row ends at dst.
        if (src<dst) System.arraycopy(data,(src+1)*columnCount,data,src*columnCount,(dst-src)*columnCount);
        else System.arraycopy(data,dst*columnCount,data,(dst+1)*columnCount,(src-dst)*columnCount);
        System.arraycopy(row,0,data,dst*columnCount,columnCount);
        rowCount=(rowCount<dst)?dst:rowCount;//update row count
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public int getRowIncrement(){
        return rowIncrement;
    }

    public void setRowIncrement(int rowIncrement) {
        this.rowIncrement = rowIncrement;
    }

    public Object getEmptyValue()
    {
        return emptyValue;
    }

    public void setEmptyValue(Object emptyValue)
    {
        this.emptyValue=emptyValue;
    }

    /**
     * Nulls every cell but keeps any grown capacity, unlike reinitialize, which reallocates the
     * initial size.
     */
    public void clear()
    {
        for (int i=0;i<data.length;i++)
            data[i]=null;
        rowCount=0;
    }

    public void reinitialize()
    {
        data=new Object[initialRowCount*columnCount];
        rowCount=0;
    }
    public void stretchArray(int location) throws ArrayIndexOutOfBoundsException,ArrayStoreException
    {
        // Start and end times of the copy are printed to standard output.
        Date date1=new Date();
        System.out.println("Stretching the array Start : "+date1.getTime());
        int initialSize=initialRowCount*columnCount;
        // Grows from the initial size in steps of rowIncrement cells, not rows, until location
        // fits: 100 rows of 3 columns (300 cells) with increment 100 and location 305 give
        // 300+(5/100+1)*100 = 400.
        int newSize=initialSize+((location-initialSize)/rowIncrement+1)*rowIncrement;
        Object []newData=new Object[newSize];
        System.arraycopy(data,0,newData,0,data.length);
        data=newData;
        Date date2=new Date();
        System.out.println("Stretching the array End : "+date2.getTime());
    }
}

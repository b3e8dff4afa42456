/*
 * Lays out and draws the header band of a printed table: a filled box holding one centered
 * column-name cell per model column, with vertical dividers and top and bottom rules. Column
 * widths are stored per column, where null means unset, and getComputedColumnWidths stretches or
 * shrinks them to fill the page's printable width. Both pack variants and TablePrint's row
 * printing use that result. On the table's first page the band sits below the title, on other
 * pages topPadding below the page top, and getNextPosition gives the y where the first row starts.
 * pack only sets the bounds, while print recomputes them and then paints the band through
 * pack(Graphics2D); clone makes the copies TablePrint places on continuation pages.
 */
package com.quarivan.print.table;

import com.infocom.print.PFLine;
import com.infocom.print.PFPage;
import com.infocom.print.PFParagraph;
import com.infocom.print.PFPoint;
import com.infocom.print.PFPrintObject;
import com.infocom.print.PFSize;
import com.infocom.print.PFUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.table.TableModel;

public class TableHeader extends PFPrintObject implements Cloneable
{
    /**
     * Owning table; supplies the model, the first page for the first-page test and the title whose
     * next position anchors the band.
     */
    private TablePrint table;
    
    private PFUnit headerHeight = TablePrint.createUnit(0.4);
    /**
     * One entry per model column; a null entry marks a width that getComputedColumnWidths fills in
     * from the free page width.
     */
    private PFUnit[] columnWidths;
    private PFUnit topPadding = TablePrint.createUnit(0.2);
    private PFUnit bottomPadding = TablePrint.createUnit(0.1);
    private Font headerFont = new Font("Serif", Font.BOLD, 10);
    private Color background = Color.white;
    
    /**
     * The width array is only allocated when a model exists; otherwise setColumnWidth allocates it
     * on first use.
     */
    public TableHeader(TablePrint table)
    {
        this.table = table;
        TableModel tableModel = table.getTableModel();
        if (tableModel != null) {
            columnWidths = new PFUnit[tableModel.getColumnCount()];
        }
    }
    
    public void setBottomPadding(PFUnit padding)
    {
        bottomPadding = padding;
    }
    
    public PFUnit getBottomPadding()
    {
        return bottomPadding;
    }
    
    public void setTopPadding(PFUnit padding)
    {
        if (padding == null) 
            return;
        
        topPadding = padding;
    }
    
    public PFUnit getTopPadding()
    {
        return topPadding;
    }
    
    public void setBackground(Color background)
    {
        this.background = background;
    }
    
    public Color getBackground()
    {
        return background;
    }
    
    public void setFont(Font font)
    {
        this.headerFont = font;
    }
    
    public Font getFont()
    {
        return headerFont;
    }
    
    @Override
    public void setHeight(PFUnit height)
    {
        this.headerHeight = height;
    }
    
    public PFUnit getHeight()
    {
        return headerHeight;
    }
    
    /**
     * An index outside 0..columnCount-1 is ignored silently, and passing null turns the column
     * back into an auto-sized one.
     */
    public void setColumnWidth(int col, PFUnit width)
    {
        TableModel tableModel = table.getTableModel();
        if (columnWidths == null) {
            columnWidths = new PFUnit[tableModel.getColumnCount()];    
        }
        if (col < 0 || col >= tableModel.getColumnCount()) 
            return;
        
        columnWidths[col] = width;
    }
    
    public PFUnit[] getColumnWidths()
    {
        return columnWidths;
    }
    
    /**
     * Sums the vertical offsets below the band's top edge, with x fixed at 0. For example, on a
     * later page with position y 0, the defaults give 0 + 0.2 + 0.4 + 0.1 = 0.7.
     */
    public PFPoint getNextPosition()
    {
        PFPage page = (PFPage) this.getPage();
        
        PFUnit unitY1;
        if (page == table.getFirstPage()) {
            TableTitle title = table.getTitle();
            unitY1 = title.getNextPosition().getY().add(topPadding);    
        }
        else {
            unitY1 = this.getPosition().getY().add(this.getTopPadding());
        }
        PFUnit unitY2 = unitY1.add(headerHeight.add(bottomPadding));

        return new PFPoint(TablePrint.createUnit(0), unitY2);
    }
    
    /**
     * Returns a new array and leaves the stored widths untouched, so repeated calls always start
     * from the user-set values. Returns null when there is no model.
     */
    public PFUnit[] getComputedColumnWidths()
    {
        int col = 0;
        
        TableModel tableModel = table.getTableModel();
        if (tableModel == null) {
            return null;
        }
        
        double diff;
        int colCount = tableModel.getColumnCount();
        tableModel.getRowCount();
        
        PFPage page = (PFPage) this.getPage();
        double pageWidth = page.getPrintableAreaSize().getWidth().getUnits();
        page.getPrintableAreaSize().getHeight().getUnits();
        
        double totalWidth = 0;
        PFUnit width;
        PFUnit[] newColumnWidths;
        int undefinedColWidthCount = 0;
        
        newColumnWidths = new PFUnit[colCount];
        // Copying keeps the computed widths out of columnWidths; writing them back would make
        // every later call treat all columns as fixed.
        System.arraycopy(columnWidths, 0, newColumnWidths, 0, colCount);
        
        for (col = 0; col < colCount; col++) {
            if (newColumnWidths[col] == null) {
                undefinedColWidthCount++;
            }
            else {
                totalWidth += newColumnWidths[col].getUnits();
            }
        }
        
        // Unset columns share the leftover width equally. With page 7.5 and widths 2, null, null,
        // each unset column gets (7.5 - 2) / 2 = 2.75.
        if (undefinedColWidthCount > 0) {
            if (pageWidth > totalWidth) {
                width = TablePrint.createUnit((pageWidth - totalWidth) / undefinedColWidthCount);
                for (col = 0; col < colCount; col++) {
                    if (newColumnWidths[col] == null) {
                        newColumnWidths[col] = width;
                    }
                }
            }
            else {
                // The fixed widths already reach the page width, so each unset column gets the
                // excess split over all columns, and the fixed columns shrink to make room. For
                // example, with page 7.5 and widths 4, 4, null, the step is 0.5 / 3 ≈ 0.167. The
                // unset column gets 0.167 and the fixed columns become 3.667.
                double truncationWidth = (totalWidth - pageWidth) / colCount;
                double shrinkWidth = (totalWidth - pageWidth + undefinedColWidthCount * truncationWidth) / (colCount - undefinedColWidthCount);
                for (col = 0; col < colCount; col++) {
                    if (newColumnWidths[col] == null) {
                        newColumnWidths[col] = TablePrint.createUnit(truncationWidth);
                    }
                    else {
                        newColumnWidths[col] = newColumnWidths[col].substract(shrinkWidth);
                    }
                }
            }
        }
        else {
            // All widths are fixed: spread the remaining space evenly over the columns
            diff = pageWidth - totalWidth;
            // The per-column difference can be negative. With page 7.5 and widths 3, 3, 3, each
            // column loses 0.5 and becomes 2.5; with 2, 2, 2, each gains 0.5.
            width = TablePrint.createUnit(diff / colCount);
            for (col = 0; col < colCount; col++) {
                newColumnWidths[col] = newColumnWidths[col].add(width);
            }
        }
        
        return newColumnWidths;
    }
    
    /**
     * Sets the band's position and size without drawing. TablePrint calls this before
     * getNextPosition and reads getSize().getWidth() for its row rules, so it must run first.
     */
    public void pack()
    {
        PFUnit[] columnWidths = getComputedColumnWidths();
        
        if (columnWidths == null) 
            return;
        
        PFPage page = (PFPage) this.getPage();
        
        PFUnit unitX = TablePrint.createUnit(0);
        PFUnit unitY1;
        if (page == table.getFirstPage()) {
            TableTitle title = table.getTitle();
            unitY1 = title.getNextPosition().getY().add(topPadding);    
        } else {
            // Off the first page, the band's top is measured from the page top and not from the
            // band's current position.
            unitY1 = topPadding;
        }
        unitY1.add(headerHeight.add(bottomPadding));
        PFPoint headerTopLeft = new PFPoint(unitX, unitY1);
        PFPoint headerTopRight = new PFPoint(unitX.add(page.getPrintableAreaSize().getWidth()), headerTopLeft.getY());
        PFPoint headerBottomLeft = new PFPoint(unitX, unitY1.add(headerHeight));
        PFPoint headerBottomRight = new PFPoint(headerTopRight.getX(), headerBottomLeft.getY());
        PFUnit height = headerHeight;
        PFUnit y = unitY1;

        TableModel tableModel = table.getTableModel();
        tableModel.getColumnCount();

        // Set the bounds
        this.setPosition(headerTopLeft);
        // The width is the full printable width and the height is headerHeight alone;
        // bottomPadding lies outside these bounds.
        this.setSize(new PFSize(headerTopRight.getX().substract(headerTopLeft.getX()), headerBottomRight.getY().substract(headerTopRight.getY())));
        
    }
    
    /**
     * Repeats pack's bounds, then fills the background and adds a divider, a centered column-name
     * paragraph per column, the right edge and the two outer rules to the page.
     */
    public void pack(Graphics2D parG)
    {
        int col;
        PFUnit width;   
        PFLine line;
        
        PFUnit[] columnWidths = getComputedColumnWidths();
        
        if (columnWidths == null) 
            return;
        
        PFPage page = (PFPage) this.getPage();
        
        PFUnit unitX = TablePrint.createUnit(0);
        PFUnit unitY1;
        if (page == table.getFirstPage()) {
            TableTitle title = table.getTitle();
            unitY1 = title.getNextPosition().getY().add(topPadding);    
        } else {
            unitY1 = topPadding;
        }
        PFUnit unitY2 = unitY1.add(headerHeight.add(bottomPadding));
        PFPoint headerTopLeft = new PFPoint(unitX, unitY1);
        PFPoint headerTopRight = new PFPoint(unitX.add(page.getPrintableAreaSize().getWidth()), headerTopLeft.getY());
        PFPoint headerBottomLeft = new PFPoint(unitX, unitY1.add(headerHeight));
        PFPoint headerBottomRight = new PFPoint(headerTopRight.getX(), headerBottomLeft.getY());
        PFUnit height = headerHeight;
        PFUnit y = unitY1;

        TableModel tableModel = table.getTableModel();
        int colCount = tableModel.getColumnCount();

        PFParagraph paragraph;

        // Set the bounds
        this.setPosition(headerTopLeft);
        this.setSize(new PFSize(headerTopRight.getX().substract(headerTopLeft.getX()), headerBottomRight.getY().substract(headerTopRight.getY())));
        
        // Fill the header
        Rectangle2D.Double rectangle;
        // The background uses the drawing origin and size converted to points, the unit Graphics2D
        // works in.
        rectangle = new Rectangle2D.Double(this.getDrawingOrigin().getX().getPoints(), 
                this.getDrawingOrigin().getY().getPoints(), 
                this.getDrawingSize().getWidth().getPoints(), 
                this.getDrawingSize().getHeight().getPoints()); 
        parG.setColor(background);
        parG.fill(rectangle);
        
        for (col = 0; col < colCount; col++) {
            
            // Header Table line
            line = new PFLine();
            // Dividers run to unitY2, which includes bottomPadding. On the first page this is
            // exactly the y where getNextPosition starts the rows.
            line.setPosition(new PFPoint(unitX, unitY1));
            line.setEndPoint(new PFPoint(unitX, unitY2));
            page.add(line);
            
            PFUnit x = unitX;
            width = columnWidths[col];
    
            paragraph = new PFParagraph();
        
            // Set the content
            paragraph.setFont(headerFont);
            paragraph.setHorizontalAlignment(ICellFormat.CENTER_JUSTIFIED);
            paragraph.setSize(new PFSize(width, height));
            paragraph.setText(tableModel.getColumnName(col));
            paragraph.setPosition(new PFPoint(x, y));
        
            page.add(paragraph);
            
            // Advances x by the computed width, so each next cell and divider starts where the
            // previous column ends.
            unitX = unitX.add(columnWidths[col]);
        }
        
        // Header Table line
        line = new PFLine();
        line.setPosition(new PFPoint(unitX, unitY1));
        line.setEndPoint(new PFPoint(unitX, unitY2));
        page.add(line);
        
        // Outside line - top
        line = new PFLine();
        // The top rule spans the printable width at the band's top. The bottom rule below sits at
        // headerHeight, above the dividers' lower ends.
        line.setPosition(headerTopLeft);
        line.setEndPoint(headerTopRight);
        page.add(line);
        
        // Outside line - bottom
        line = new PFLine();
        line.setPosition(headerBottomLeft);
        line.setEndPoint(headerBottomRight);
        page.add(line);
    }
    
    /**
     * computePositionAndSize runs before pack(Graphics2D), which reads the drawing origin and size
     * when it fills the background.
     */
    public void print(Graphics2D parG)
    {
        Color saveForeground = parG.getColor();
        this.computePositionAndSize();
        this.pack(parG);
        // Restores the caller's colour so the header background colour does not carry over into
        // the children printed next.
        parG.setColor(saveForeground);
        this.printChilds(parG);
    }
    
    @Override
    public Object clone()
    {
        // The copy shares this header's columnWidths array, so a later setColumnWidth on either
        // one also changes the other. TablePrint resets the copy's position to y 0 after cloning.
        TableHeader header = new TableHeader(this.table);
        header.background = this.background;
        header.columnWidths = this.columnWidths;
        header.bottomPadding = this.bottomPadding;
        header.topPadding = this.topPadding;
        header.headerHeight = this.headerHeight;
        header.headerFont = this.headerFont;
        
        header.setPosition(this.getPosition());
        header.setSize(this.getSize());
        
        return header;
    }
}

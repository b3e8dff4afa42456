package com.quarivan.print.table;

import com.infocom.print.PFDocument;
import com.infocom.print.PFInchUnit;
import com.infocom.print.PFLine;
import com.infocom.print.PFPage;
import com.infocom.print.PFPageFormat;
import com.infocom.print.PFParagraph;
import com.infocom.print.PFPoint;
import com.infocom.print.PFSize;
import com.infocom.print.PFUnit;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * TablePrint a pageable printing table. This object is capable of handling datasets that
 * have an unfixed amount of rows. Columns, however, will be fixed in width only.
 * The following is a basic usage to print onto a page or into a printer device.
 * <pre>
 *    JPanel panel;
 *    
 *    // Set your JTable
 *    JTable table = new JTable(5, 5);
 *    JTableHeader tableHeader = table.getTableHeader();
 *    
 *    // Printing properties
 *    TablePrint tablePrint   = new TablePrint(table);
 *  
 *    // Setup the page orientation and margins
 *    PFPageFormat pageFormat = tablePrint.getPageFormat();        
 *    pageFormat.setTopMargin(TablePrint.createUnit(0.0));
 *    pageFormat.setBottomMargin(TablePrint.createUnit(0.5));
 *      
 *    pageFormat.setPageOrientation(TablePrint.LANDSCAPE);
 *
 *    tablePrint.setTableHeaderVisibleOnAllPages(true);
 *
 *    tablePrint.pack();
 *   
 *    tablePrint.printPreview();
 *   
 * </pre>
 */
public class TablePrint
{
    /**
     * Values passed to setPageOrientation.
     */
    public static final int PORTRAIT                 = 0;
    public static final int LANDSCAPE                = 1;
    
    //This unit is the basement of all units.
    private static PFUnit unit = new PFInchUnit();

    /**
     * Stays null when the constructor gets a null model.
     */
    protected TableModel tableModel;
    
    private JTable table = null;
    
    private PFUnit headerHeight = createUnit(0.4);
    private PFUnit rowHeight    = createUnit(0.25);
    private PFUnit topPadding   = createUnit(0.5);
    private ICellFormat[] cellFormats;
    private boolean tableHeaderVisibleOnAllPages = true;
    
    //Draw row spacer at only what rows
    protected int rowLineAt = 1;
    
    //Number of rows printed on the page. (This is reset to zero when a new page fires)
    protected int printingPageRowCount = 0;
    /**
     * Holds back the most recent row separator. It is added to the page when a later separator
     * or a page break follows, or by packTable when rows follow it on the last page. The
     * separator after the final row is never added; packTable's bottom line is drawn there
     * instead. JTablePrint's printRow uses it too.
     */
    protected PFLine prevLine = null;
    
    private Font font = new Font("Serif", Font.PLAIN, 8);
    
    protected PFDocument document = new PFDocument();
    protected PFPageFormat pageFormat = new PFPageFormat();
    private PFPage firstPage = new PFPage();
    
    protected PageBorder pageHeader;
    protected PageBorder pageFooter;
    
    //Table will have only one title
    private TableTitle title;
    
    //Table will have only one header, but can be cloned
    protected TableHeader header;
    
    //Separate header and footer for the first page
    private PageBorder firstPageHeader = new PageBorder(this, firstPage);
    private PageBorder firstPageFooter = new PageBorder(this, firstPage);
    
    //Used for columns that have no cell format of their own
    protected TextCellFormat defaultCellFormat = new TextCellFormat();
    
    /**
     * Creates a new instance of <code>TablePrint</code>
     * @param tableModel model of the table to be printed
     */
    public TablePrint(TableModel tableModel)
    {
        // With a null model, the header, title, page borders and cellFormats stay null, and
        // firstPage is not added to the document.
        if (tableModel == null) 
            return;
        
        this.tableModel = tableModel;
        
        //Create our header/footer pages
        this.pageHeader = new PageBorder(this);
        this.header = new TableHeader(this);
        this.pageFooter = new PageBorder(this);
        
        //Create our first page title
        this.title  = new TableTitle(firstPage);
        document.addPage(firstPage);   
        firstPage.setHeader(firstPageHeader);
        firstPage.setFooter(firstPageFooter);
        
        // Fixed at construction. setCellFormat and getCellFormat throw for a column outside this
        // range.
        cellFormats = new ICellFormat[tableModel.getColumnCount()];
    }
    
    /**
     * Creates a new instance of <code>TablePrint</code>
     * @param table table to be printed
     */
    public TablePrint(JTable table)
    {
        // A null table throws before the delegated constructor runs.
        this(table.getModel());
        this.table = table;
    }
    
    /**
     * Set a line at desired number of rows
     * 
     * @param rowAt number of rows to get a line
     */
    public void setPrintRowLineAt(int rowAt)
    {
        rowLineAt = rowAt;
    }
    
    /**
     * 
     * You can provide a format per column. Please note that
     * you have to provide a same format for each row on this
     * particular column.
     * 
     * @param col
     * @param cellFormat
     * @see ICellFormat
     */
    public void setCellFormat(int col, ICellFormat cellFormat)
    {
        cellFormats[col] = cellFormat;
    }
    
    /**
     * Will return the cell format for specific column
     * @param col
     * @return ICellFormat
     */
    public ICellFormat getCellFormat(int col)
    {
        return cellFormats[col];
    }
    
    public void setTableHeaderVisibleOnAllPages(boolean visible)
    {
        tableHeaderVisibleOnAllPages = visible;
    }
    
    public boolean isTableHeaderVisibleOnAllPages()
    {
        return tableHeaderVisibleOnAllPages;
    }
    
    /**
     * Returns the table model of the target table
     * @return TableModel
     */
    public TableModel getTableModel()
    {
        return tableModel;
    }
    
    /**
     * Returns the table header
     * @return TableHeader
     */
    public TableHeader getTableHeader()
    {
        return header;
    }
    
    /**
     * Return the first page of the document
     * @return PFPage
     */
    public PFPage getFirstPage()
    {
        return firstPage;
    }
    
    /**
     * Set the row font
     * @param font
     */
    public void setFont(Font font)
    {
        if (font == null) 
            return;
        
        this.font = font;
        // Also passed to the default format, so columns without their own format use the new font.
        defaultCellFormat.setFont(font);
    }
    
    /**
     * Get the row font
     * @return Font
     */
    public Font getFont()
    {
        return font;
    }
    
    /** 
     * Set the row height (PFUnit is required since its cm, incr, px,
     * pt based on measurement)
     * @param height
     */
    public void setRowHeight(PFUnit height)
    {
        if (height == null) 
            return;
        
        this.rowHeight = height;
    }
    
    public PFUnit getRowHeight()
    {
        return rowHeight;
    }
    
    /**
     * This is the top padding of the table header
     * @param topPadding
     */
    public void setTopPadding(PFUnit topPadding)
    {
        this.topPadding = topPadding;
    }
    
    /**
     * This is the top padding of the table header
     */
    public PFUnit getTopPadding()
    {
        return topPadding;
    }

    /**
     * Returns page format
     * @return PFPageFormat
     */
    public PFPageFormat getPageFormat()
    {
        return pageFormat;
    }
    
    /**
     * Set the page orientation
     * @param orientation
     */
    public void setPageOrientation(int orientation)
    {
        if (pageFormat == null) {
            pageFormat = new PFPageFormat();
        }
        pageFormat.setPageOrientation(orientation);
        // Every call resets the top and bottom margins to 0.5 inch, so margins set earlier are
        // overwritten.
        pageFormat.setTopMargin(new PFInchUnit(0.5));
        pageFormat.setBottomMargin(new PFInchUnit(0.5));
        firstPage.setPageFormat(pageFormat);
        // Sized to the whole printable area here. header.pack() later replaces this size.
        header.setSize(firstPage.getPrintableAreaSize());
    }

    /**
     * Table title, to customize the title
     * @return TableTitle
     */
    public TableTitle getTitle()
    {
        return title;
    }
    
    /**
     * This is the first page header
     * @param firstPageHeader
     */
    public void setFirstPageHeader(PageBorder firstPageHeader)
    {
        this.firstPageHeader = firstPageHeader;
    }
    
    /**
     * Returns the first page header 
     * @see getPageHeader
     * @return PageBorder
     */
    public PageBorder getFirstPageHeader()
    {
        return firstPageHeader;
    }
    
    /**
     * This is the first page footer
     * @param firstPageFooter
     */
    public void setFirstPageFooter(PageBorder firstPageFooter)
    {
        this.firstPageFooter = firstPageFooter;
    }
    
    /**
     * Returns the first page footer
     * @see getPageFooter     
     * @return PageBorder
     */
    public PageBorder getFirstPageFooter()
    {
        return firstPageFooter;
    }
    
    /**
     * Returns the page header
     * @return PageBorder
     */
    public PageBorder getPageHeader()
    {
        return pageHeader;
    }
    
    /**
     * Returns the page footer
     * @return PageBorder
     */
    public PageBorder getPageFooter()
    {
        return pageFooter;
    }
    
    /**
     * Returns the column widths
     * @return List of PFunit objects
     */
    public PFUnit[] getColumnWidths()
    {
        return header.getColumnWidths();
    }
    
    /**
     * <p>Will return the column width that fits the page whether the width is fixed
     * or has been set to null (not fixed)</p>
     * 
     * @see getColumnWidths();
     * @return List of PFUnit objects
     */
    public PFUnit[] getComputedColumnWidths()
    {
        return header.getComputedColumnWidths();
    }
    
    /**
     * Set the column width
     * @param col
     * @param width
     */
    public void setColumnWidth(int col, PFUnit width)
    {
        header.setColumnWidth(col, width);
    }
    
    /**
     * Set the default header height
     * @param unit
     */
    public void setHeaderHeight(PFUnit unit)
    {
        this.headerHeight = unit;
    }
    
    /**
     * No need to define a class for this. Simple use this to create an instance of PFUnit
     * @return PFUnit
     */
    public static PFUnit createUnit(double value)
    {
        // Each caller gets its own clone, so the shared prototype is never changed by setUnits.
        // All units are therefore in inches.
        PFUnit newUnit = (PFUnit) unit.clone();
        newUnit.setUnits(value);
        return newUnit;
    }
    
    /**
     *  The pages we will have by the time printing/preview fires
     *  @return Page count in integer 
     */
    public int getPageCount()
    {
        return document.getPageCount();
    }
   
    /**
     * Lays out every model row, starting on firstPage and continuing on pages that printRow adds.
     */
    private void packTable()
    {
        int row;

        // Must run first, so the header's position and size are known before rows use them.
        header.pack();
        
        PFPoint nextPos          = header.getNextPosition();
        PFPage page              = firstPage;
        PFUnit y                 = nextPos.getY();
        int rowCount             = tableModel.getRowCount();

        printingPageRowCount = 0;
        for (row = 0; row < rowCount; row++) {
            // printRow returns the page the row landed on. On a page break it also resets y in
            // place, and the loop continues from that value.
            page = printRow(page, row, y, this.rowHeight);
            y = y.add(rowHeight);
        }
        
        // A held-back separator that is not at the last row still belongs on the last page.
        if ((this.prevLine != null) && (this.rowLineAt != 0) && ((printingPageRowCount % this.rowLineAt) != 0)) {
            page.add(this.prevLine);
        }
        
        //Draw the bottom line in last page
        PFPoint tableBottomLeft  = new PFPoint(createUnit(0.0d), y); 
        // Closes the table on the last page, across the header's width.
        PFPoint tableBottomRight = new PFPoint(header.getSize().getWidth(), y);
        PFLine line              = new PFLine();    
        line.setPosition(tableBottomLeft);
        line.setEndPoint(tableBottomRight);
        page.add(line);
    }
    
    /**
     * Adds one row's cells and lines at y. When the row does not fit, it first moves to a new
     * page, and it returns whichever page was used.
     */
    protected PFPage printRow(PFPage page, int row, PFUnit y, PFUnit height)
    {
        PFUnit pageBottom;
        PFUnit[] columnWidths;
        PFUnit unitX;
        PFUnit unitY1;
        PFUnit unitY2;
        Object cellValue;
        
        int col;
        int colCount;
        
        // If no more space, add new page and carry header
        pageBottom = page.getPrintableAreaOrigin().getY().add(page.getPrintableAreaSize().getHeight());
        // The page breaks when the row's bottom passes the printable bottom. For example, with
        // origin 0.5 and height 10 the bottom is 10.5. A row at 10.3 with height 0.25 reaches
        // 10.55, so it moves to a new page.
        if (pageBottom.getUnits() < (y.getUnits() + height.getUnits())) {
            
            //draw default row line on shift to new page
            if (this.prevLine != null) {
                // The held-back separator belongs to the page being left.
                page.add(this.prevLine);
            }
            
            page = new PFPage();
            page.setPageFormat(pageFormat);
            
            //Not to forget to clone the page header on each page split
            page.setHeader((PageBorder) pageHeader.clone());
            page.setFooter((PageBorder) pageFooter.clone());
            
            document.addPage(page);
            
            if (isTableHeaderVisibleOnAllPages()) {

                //carry the table header
                TableHeader newHeader = (TableHeader) header.clone();
                newHeader.setPosition(new PFPoint(header.getPosition().getX(), createUnit(0.0d)));
                page.add(newHeader);
                // y is changed in place so the caller continues below the copied header. With the
                // defaults that is 0.7.
                y.setUnits(newHeader.getNextPosition().getY().getUnits());
                
            } else {
                
                // Without a repeated header, rows start at the header's top padding.
                y.setUnits(header.getTopPadding().getUnits());
                
            }
            
            //Very important to reset the page row count
            printingPageRowCount = 0;
            
            //reset the old line if page is new
            this.prevLine = null;
        }

        //draw row
        unitX = createUnit(0.0d);
        unitY1 = y;
        unitY2 = unitY1.add(height);
        // Recomputed for each row, based on the header's page width.
        columnWidths = header.getComputedColumnWidths();
        
        colCount = columnWidths.length;
        for (col = 0; col < colCount; col++) {
            
            PFLine line                = new PFLine();
            TableCellParagraph paragraph  = null;
    
            PFUnit x = unitX;
            PFUnit width = columnWidths[col];

            line.setPosition(new PFPoint(unitX, unitY1));
            line.setEndPoint(new PFPoint(unitX, unitY2));

           
            paragraph = new TableCellParagraph();
        
            paragraph.setSize(new PFSize(width, height));
            
            if (tableModel.getValueAt(row, col) == null) {
                // A single space is used so the paragraph never gets empty text. The empty check
                // below applies the same rule to formatter output.
                cellValue = " ";
            } else {
                cellValue = tableModel.getValueAt(row, col);
            }
        
            ICellFormat cellFormat = this.getCellFormat(col);
            if (cellFormat == null) {
                cellFormat = this.defaultCellFormat;
            }

            //apply the format
            cellValue = cellFormat.format(paragraph, cellValue);
            if (cellValue.toString().length() == 0) {
                cellValue = " ";
            }
            paragraph.setText(cellValue.toString());
            
            //Set the position
            paragraph.setPosition(new PFPoint(x, y));
            
            if (table != null) {
                // The renderer background is copied only when the table was built from a JTable.
                // The cell is rendered as not selected and not focused.
                TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
                if (cellRenderer != null) {
                    Component comp = cellRenderer.getTableCellRendererComponent(table, tableModel.getValueAt(row, col), false, false, row, col);
                    paragraph.setBackground(comp.getBackground());
                }
            }
            //Add the paragraph
            page.add(paragraph);

            //Add cell line
            page.add(line);
            
            unitX = unitX.add(columnWidths[col]);
        }
            
        //add right edge of table
        PFLine line                = new PFLine();
        line.setPosition(new PFPoint(unitX, unitY1));
        line.setEndPoint(new PFPoint(unitX, unitY2));
        page.add(line);
        
        // increment the printing page row number
        printingPageRowCount++;
        
        // lets now check the row marking
        if ((this.rowLineAt != 0) && ((printingPageRowCount % this.rowLineAt) == 0)) {
            PFPoint tableBottomLeft  = new PFPoint(createUnit(0.0d), unitY2); 
            PFPoint tableBottomRight = new PFPoint(header.getSize().getWidth(), unitY2);
            line = new PFLine();    
            line.setPosition(tableBottomLeft);
            line.setEndPoint(tableBottomRight);
            if (this.prevLine != null) {
                page.add(this.prevLine);
            }
            this.prevLine = line;
        }
        
        return page;
    }
    
    /**
     * Variant of printRow. It adds separators at once instead of holding one back, uses a plain
     * PFParagraph, and copies no renderer background.
     */
    protected PFPage printRow2(PFPage page, int row, PFUnit y, PFUnit height)
    {
        PFUnit pageBottom;
        PFUnit[] columnWidths;
        PFUnit unitX;
        PFUnit unitY1;
        PFUnit unitY2;
        Object cellValue;
        
        int col;
        int colCount;
        
        // If no more space, add new page and carry header
        pageBottom = page.getPrintableAreaOrigin().getY().add(page.getPrintableAreaSize().getHeight());
        if (pageBottom.getUnits() < (y.getUnits() + height.getUnits())) {
            
            page = new PFPage();
            page.setPageFormat(pageFormat);
            
            //Not to forget to clone the page header on each page split
            page.setHeader((PageBorder) pageHeader.clone());
            page.setFooter((PageBorder) pageFooter.clone());
            
            document.addPage(page);
            
            if (tableHeaderVisibleOnAllPages) {

                //carry the table header
                TableHeader newHeader = (TableHeader) header.clone();
                newHeader.setPosition(new PFPoint(header.getPosition().getX(), createUnit(0.0d)));
                page.add(newHeader);
                y.setUnits(newHeader.getNextPosition().getY().getUnits());
                
            } else {
                
                y.setUnits(header.getTopPadding().getUnits());
                
            }
            
            //Very important to reset the page row count
            this.printingPageRowCount = 0;
        }

        //draw row
        unitX = createUnit(0.0d);
        unitY1 = y;
        unitY2 = unitY1.add(height);
        columnWidths = header.getComputedColumnWidths();
        
        colCount = columnWidths.length;
        for (col = 0; col < colCount; col++) {
            PFLine line                = new PFLine();
            PFParagraph paragraph = null;
    
            PFUnit x = unitX;
            PFUnit width = columnWidths[col];

            line.setPosition(new PFPoint(unitX, unitY1));
            line.setEndPoint(new PFPoint(unitX, unitY2));

            //Add cell line
            page.add(line);
            
            paragraph = new PFParagraph();
        
            paragraph.setSize(new PFSize(width, height));
            
            if (tableModel.getValueAt(row, col) == null) {
                // An empty value from here is still replaced by a space after formatting.
                cellValue = "";
            } else {
                cellValue = tableModel.getValueAt(row, col);
            }
        
            ICellFormat cellFormat = this.getCellFormat(col);
            if (cellFormat == null) {
                cellFormat = this.defaultCellFormat;
            }
            
            //apply the format
            cellValue = cellFormat.format(paragraph, cellValue);
            if (cellValue.toString().length() == 0) {
                cellValue = " ";
            }
            paragraph.setText(cellValue.toString());
            
            //Set the position
            paragraph.setPosition(new PFPoint(x, y));
            
            //Add the paragraph
            page.add(paragraph);
            
            unitX = unitX.add(columnWidths[col]);
        }
            
        //add right edge of table
        PFLine line                = new PFLine();
        line.setPosition(new PFPoint(unitX, unitY1));
        line.setEndPoint(new PFPoint(unitX, unitY2));
        page.add(line);
        
        // increment the printing page row number
        this.printingPageRowCount++;
        
        // lets now check the row marking
        if ((this.rowLineAt != 0) && ((this.printingPageRowCount % this.rowLineAt) == 0)) {
            PFPoint tableBottomLeft  = new PFPoint(createUnit(0.0d), unitY2); 
            PFPoint tableBottomRight = new PFPoint(header.getSize().getWidth(), unitY2);
            line = new PFLine();    
            line.setPosition(tableBottomLeft);
            line.setEndPoint(tableBottomRight);
            page.add(line);
        }
        
        return page;
    }
    
    /**
     * <p>Builds the pages, this is a required process in order to have the page count achieved.
     * Adds the title and the table header to the first page and lays out all rows.
     * The following requirements that must be met:
     * 
     * <ul>
     *   <li>A pageFormat must be set (defaults will be used in case, not advised but possible.)</li>
     * </ul>
     * 
     * </p>
     */
    public void pack()
    {      
        // The title and header must be on firstPage before the rows, because the header positions
        // itself below the title.
        if (title != null) {
            firstPage.add(title);
        }

        if (header != null) {
            firstPage.add(header);
        }
                
        // Until this runs, getPageCount only counts the first page.
        packTable();
    }
    
    public void printPreview()
    {
        document.printPreview();
    }
    
    public void print()
    {
        document.print();
    }
    
    public void setZoom()
    {
        
    }
    
    /**
     * Will show printing dialog, this is not required but advised to do so.
     * 
     * @param show
     */
    public void showPrintDialog(boolean show)
    {
        document.showPrintDialog(show);
    }

}

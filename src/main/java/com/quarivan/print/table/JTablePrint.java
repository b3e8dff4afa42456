package com.quarivan.print.table;

import com.infocom.print.PFLine;
import com.infocom.print.PFPage;
import com.infocom.print.PFPoint;
import com.infocom.print.PFSize;
import com.infocom.print.PFUnit;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * JTablePrint is an extension of TablePrint and prints a JTable object.
 * It uses the cell renderer as specified in JTable for determining the color
 * of cells and sets the background color of each cell accordingly.
 */
public class JTablePrint extends TablePrint
{
    private JTable table;
    
    /**
     * Creates a JTablePrint object with the specified JTable.
     * @param table The JTable
     */
    public JTablePrint(JTable table)
    {
        // The table must not be null, because its model is read here.
        super(table.getModel());
        this.table = table;
    }
    
    /**
     * Prints a row. This method is used internally.
     * @param page The PFPage object to which the row will be added.
     * @param row  The row to print.
     * @param y    The y of the row.
     * @param rowHeight The row height.
     * @return If y is out of the printable area then a new page with the PFPage object is created
     * 		   and returned. The same page is returned otherwise.
     */
    protected PFPage printRow(PFPage page, int row, PFUnit y, PFUnit rowHeight)
    {
        // Did y reach to the end of the page?
        if (page.getPrintableAreaOrigin().getY().add(
                    page.getPrintableAreaSize().getHeight()).getUnits() <
                                                             (y.getUnits() +
                    rowHeight.getUnits())) {
            // A new page starts when the row's bottom would pass the printable bottom. With origin
            // 0.5, height 10, y 10.3 and row height 0.25, 10.55 exceeds 10.5.
            // The held-back separator belongs to the page being left.
            if (prevLine != null) {
                page.add(prevLine);
            }
            page = new PFPage();
            page.setPageFormat(pageFormat);
            // Each page gets its own copy of the header and footer, because PageBorder.pack()
            // replaces the page-number constants with text on the instance it prints.
            page.setHeader((PageBorder)pageHeader.clone());
            page.setFooter((PageBorder)pageFooter.clone());
            document.addPage(page);
            // Print the table header, if necessary
            if (isTableHeaderVisibleOnAllPages()) {
                TableHeader newHeader = (TableHeader)header.clone();
                newHeader.setPosition(new PFPoint(header.getPosition().getX(),
                        createUnit(0.0)));
                page.add(newHeader);
                // y is changed in place rather than reassigned, so the caller's PFUnit moves to
                // the first row position on the new page.
                y.setUnits(newHeader.getNextPosition().getY().getUnits());
            } else {
                y.setUnits(header.getTopPadding().getUnits());
            }
            // The count restarts on every page, so rowLineAt counts rows from the top of each
            // page.
            printingPageRowCount = 0;
            prevLine = null;
        }
        // Print a row. A row is composed of many cells.
        PFPoint point, point2;
        PFUnit x = createUnit(0.0);
        PFUnit y1 = y;
        PFUnit y2 = y1.add(rowHeight);
        PFUnit[] columnWidths = header.getComputedColumnWidths();
        int lastColumn = columnWidths.length;
        // Print the cells of the row
        for (int i = 0; i < lastColumn; i++) {
            // left border
            PFLine line = new PFLine();
            line.setPosition(new PFPoint(x, y1));
            line.setEndPoint(new PFPoint(x, y2));
            // Create columns
            point = new PFPoint(x, y);
            PFUnit columnWidth = columnWidths[i];
            TableCellParagraph paragraph = new TableCellParagraph();
            paragraph.setSize(new PFSize(columnWidth, rowHeight));
            // Cell
            Object data;
            // Null cells print as empty text, and every other value reaches the formatter as
            // the model holds it.
            if (tableModel.getValueAt(row, i) == null) {
                data = "";
            } else {
                data = tableModel.getValueAt(row, i);
            }
            // Format the cell value for printing
            ICellFormat cellFormat = getCellFormat(i);
            if (cellFormat == null) {
                cellFormat = defaultCellFormat;
            }
            data = cellFormat.format(paragraph, data);
            if (data.toString().length() == 0) {
                data = " ";
            }
            paragraph.setText(data.toString());
            paragraph.setPosition(point);
            
            if (table != null) {
                // Set the background color
                TableCellRenderer renderer = table.getCellRenderer(row, i);
                if (renderer != null) {
                    // Selection and focus are forced off so the on-screen highlight does not color
                    // the printout, and only the renderer's background is used.
                    boolean isSelected = false;
                    boolean hasFocus = false;
                    Component component = renderer.getTableCellRendererComponent(table,
                                                                                 tableModel.getValueAt(row,
                                    i),
                                                                                 isSelected,
                                                                                 hasFocus,
                                                                                 row,
                                                                                 i);
                    paragraph.setBackground(component.getBackground());
                }
            }                        
            page.add(paragraph);
            // left border
            page.add(line);
            // After the loop, x equals the sum of all column widths, which is where the right
            // border goes.
            x = x.add(columnWidths[i]);
        }
        // Right border of the last cell
        PFLine line = new PFLine();
        line.setPosition(new PFPoint(x, y1));
        line.setEndPoint(new PFPoint(x, y2));
        page.add(line);
        printingPageRowCount++;
        // If rowLineAt N is set
        if (rowLineAt != 0 && ((printingPageRowCount % rowLineAt) == 0)) {
            // Create a line below the nth row if rowLineAt is set
            point = new PFPoint(createUnit(0.0), y2);
            point2 = new PFPoint(header.getSize().getWidth(), y2);
            // Add the previous row line to the page, if any, and keep
            // this one as the previous line.
            line = new PFLine();
            line.setPosition(point);
            line.setEndPoint(point2);
            if (prevLine != null) {
                page.add(prevLine);
            }
            prevLine = line;
        }
        return page;
    }
    
    
}

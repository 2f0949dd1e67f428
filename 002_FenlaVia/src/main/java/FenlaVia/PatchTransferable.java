package FenlaVia;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Carries one patch instance during drag and drop, under a single flavor.
 */
public class PatchTransferable implements Transferable {

    public static DataFlavor PatchFlavor = new DataFlavor(Patch.class, "Local tranfer ?");
    Patch p = null;

    public PatchTransferable(Patch p) {
        this.p = p;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Returns the patch whatever flavor is requested; it does not throw
        // UnsupportedFlavorException.
        return p;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{PatchFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor df) {
        if (df.equals(PatchFlavor)) {
            return true;
        }
        return false;
    }
}

/*
 * Carries one patch object through a drag and drop under a single flavor, PatchFlavor; PatchBag
 * creates one per drag around a fresh patch.
 */
package FenlaVia;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class PatchTransferable implements Transferable{
	
	/**
	 * Built from Patch_2, so its representation class is Patch_2; every transfer shares this one
	 * instance.
	 */
	public static DataFlavor PatchFlavor= new DataFlavor(Patch_2.class, "Local tranfer ?");
	Patch_2 p = null;
	
	public PatchTransferable(Patch_2 p){
		this.p=p;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {

			// Returns the wrapped object itself, whatever flavor is passed.
			return p;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[]{PatchFlavor};
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor df) {
		if(df.equals(PatchFlavor)) {
			return true;
		} else return false;
	}

}

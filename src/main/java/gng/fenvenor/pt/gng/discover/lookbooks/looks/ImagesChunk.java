/*
 * Supplies column spans for grid tiles; getNextImageSize hands them out in order and wraps back to
 * the start after the last one. The no-argument constructor uses a fixed six-entry pattern, and
 * the sized constructor fills in random spans arranged into rows of 6 columns.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.looks;

import java.util.Random;

public class ImagesChunk {

    private int[] chunk = null;
    private int index = 0;

    /**
     * Index of the last entry; getNextImageSize returns to 0 after handing it out.
     */
    private int chunkSize;

    public ImagesChunk(){
        chunk = new int[6];

        chunkSize = 5;

        chunk[0] = 3;
        chunk[1] = 3;
        chunk[2] = 6;
        chunk[3] = 2;
        chunk[4] = 4;
        chunk[5] = 2;
    }

    public ImagesChunk(int size){
        chunk = new int[size];

        chunkSize = size - 1;

        fillChunksRandomly(chunk);
    }

    // Fills the chunk with column spans that complete rows of 6 columns
    private void fillChunksRandomly(int[] chunk){
        Random random = new Random();

        int totalSize = 0;
        int lastLineElementSize = 0;
        boolean newLine;
        for(int i = 0; i < chunk.length; i++){
            newLine = (totalSize == 0);

            int size = getRandomChunkSize(random);

            // Shrinks the span to fit the row; with 4 columns used, a drawn 6 goes to 4, then 3,
            // then 2.
            while(size + totalSize > 6) {
                if(size == 6) size=size-2;
                else size--;
            }

            // A one-column gap could never be filled, so the tile widens to close the row.
            if(size + totalSize == 5) {
                size++;
            }

            // The final tile stretches to finish its row.
            if(i == chunk.length -1 && size + totalSize < 6){
                size = size + (6-(size+totalSize));
            }

            // A row may not open with the same span as the previous row: 6 becomes 4, 2 becomes 3,
            // and 3 or 4 drop by one; a final 6 after a lone-6 row turns both into 3s sharing one
            // row.
            if(newLine){
                if(lastLineElementSize == size) {
                    if(lastLineElementSize == 6){
                        if(i != chunk.length -1) {
                            size = 4;
                        }else{
                            chunk[i-1] = 3;
                            size = 3;
                        }
                    }else if(lastLineElementSize == 2){
                        size = 3;
                    }else{
                        size--;
                    }
                }
                lastLineElementSize = size;
            }

            chunk[i] = size;
            totalSize = totalSize + size;

            if(totalSize == 6) totalSize = 0;
        }
    }

    private int getRandomChunkSize(Random random){
        // nextInt(4)+2 gives 2 to 5, and 5 becomes 6, so 2, 3, 4 and 6 each come up a quarter of
        // the time.
        int size = random.nextInt(4)+2;
        if(size == 5) size = 6;
        return size;
    }

    public int getNextImageSize(){
        int size = chunk[index];

        if(index < chunkSize) index++;
        else index = 0;

        return size;
    }
}

/*
 * Turns each value written to this observable into a command on the wrapped BigFileModel: a
 * NavigateEvent moves to an offset or scrolls by lines, a File replaces the open file, a
 * DisasSearch runs a search and null clears the file. Reading the value yields the model itself,
 * and IOExceptions from the model are rethrown unchecked.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import com.belbelio.eclipse.fromelf.binding.BigFileModel;
import com.belbelio.eclipse.fromelf.binding.NavigateEvent;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.databinding.observable.value.WritableValue;

public class ModelObserver extends WritableValue {
    private BigFileModel model;

    public ModelObserver(BigFileModel model) {
        this.model = model;
    }

    @Override
    public void doSetValue(Object value) {
        if ((value != null) && value instanceof NavigateEvent) {
            NavigateEvent event = (NavigateEvent) value;
            if (event.isOffset()) {
                // When isOffset is true, the number carried by getLines is an absolute file offset
                // rather than a line count.
                long offset = event.getLines().longValue();
                model.setOffset(offset);
            } else {
                try {
                    int lines = event.getLines().intValue();
                    model.scrollLines(lines);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

            }
        } else if ((value != null) && value instanceof File) {
            // Read before setFile so the old position can be put back; it is restored only when it
            // is not -1 and lies within the new file, e.g. 4096 is dropped for a 1000-byte file.
            long location = model.getOffset();

            try {
                model.setFile((File) value);
                if ((location != -1) && (location <= ((File) value).length())) {
                    model.setOffset(location);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        } else if ((value != null) && value instanceof DisasSearch) {
            try {
                model.search((DisasSearch) value);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            if (value == null) {
                try {
                    model.setFile(null);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new RuntimeException("Unknown type was sent to ModelObserver");
            }
        }
        super.doSetValue(value);
    }

    @Override
    public Object doGetValue() {
        // Returns the model rather than the last value set, so getValue always gives the
        // BigFileModel.
        return model;
    }

    @Override
    public Object getValueType() {
        return BigFileModel.class;
    }

    @Override
    public void dispose() {
        model.dispose();
    }
}

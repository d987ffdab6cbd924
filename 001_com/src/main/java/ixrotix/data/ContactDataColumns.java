package ixrotix.data;

/** Marks the contracts of rows in the ETP contacts data table (ContactDataRoot). */
public interface ContactDataColumns {
}

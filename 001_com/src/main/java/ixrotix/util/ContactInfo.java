/*
 * Holds the contact details found for one phone number. ContactUtils.loadContactInfo fills it
 * through the setters.
 */
package ixrotix.util;

public class ContactInfo {
    
    private final String phoneNumber;

    private String displayName;
    private int type;
    private String label;
    private String typeLabel;
    
    /**
     * Package-private, so only code in this package creates instances.
     */
    ContactInfo(String phoneNumber) {
    	this.phoneNumber = phoneNumber;
    }

    public void setLabel(String label) {
        this.label = label;
	}
    
    public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
    
    public void setType(int type) {
		this.type = type;
	}

    public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

    public String getLabel() {
		return label;
	}
    
    public String getDisplayName() {
		return displayName;
	}

    public int getType() {
		return type;
	}
}

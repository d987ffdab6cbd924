/*
 * Mutable holder for one mail account; it defaults to a disabled Exchange account tagged "etp"
 * with no protocol settings.
 */
package ixrotix.util;

public class EmailAccount
{
    public HostType hostType= HostType.EXCHANGE;
    public String username= "";
    public String password= "";
    public String appTag= "etp";
    public boolean enabled= false;
    public Pop3Config pop3Config= null;
    public ImapSettings imapConfig= null;
    public ExchangeConfig exchangeConfig= null;
}

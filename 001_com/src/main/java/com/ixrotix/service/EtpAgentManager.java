/*
 * Static access point to the agent service. init and startAndBind start the service with an intent
 * limited to its package and can bind to it, and AgentServiceConnection fills agentService once
 * the binding connects. getInstance throws until that connection has arrived, so callers must bind
 * and wait for it first.
 */
package com.ixrotix.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import ixrotix.util.EtpLog;

public class EtpAgentManager
{
    /**
     * Monitor shared with AgentServiceConnection when setting or clearing agentService.
     */
    static final Object lock = new Object();
    static IEtpAgentService agentService;
    private static boolean initialized = false;
    private static ServiceConnection connection;

    static
    {
        connection = new AgentServiceConnection();
    }

    /**
     * Starts the agent service and optionally binds to it.
     *
     * @param context the caller's context
     * @param doStart whether to bind to the service
     */
    public static synchronized void init(Context context, boolean doStart)
    {
        if (!initialized)
        {
            EtpLog.info("EtpAgentManager", "EtpAgentService: Initializing");
            startAndBind(context, doStart);
        }
    }

    public static synchronized void startAndBind(Context context, boolean doBind)
    {
        try
        {
            Intent intent = new Intent("com.ixrotix.service.IEtpAgentService").setPackage(ixrotix.ServiceNames.primaryName);
            // Once a proxy is held, later calls neither start nor bind again.
            if (agentService == null)
            {
                context.startService(intent);
                if (doBind)
                {
                    // 0x1 is Context.BIND_AUTO_CREATE.
                    context.bindService(intent, connection, 0x1);
                }
            }
        }
        catch (Exception e)
        {
            // Failures are only printed, and the caller sees no error.
            e.printStackTrace();
        }
    }

    public static IEtpAgentService getInstance()
    {
        if (agentService == null)
            throw new IllegalStateException("getInstance called but service connection is not available");
        return agentService;
    }

}

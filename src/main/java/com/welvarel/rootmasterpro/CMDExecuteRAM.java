package com.welvarel.rootmasterpro;

/**
 * The memory console's command runner; it runs commands the same way as CMDExecuteCPU.
 */
public class CMDExecuteRAM extends CMDExecuteCPU {
}

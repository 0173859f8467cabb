/*
 * Runs the native executable libtt.so from the app's native library directory, passing the "cmd"
 * extra as its arguments. It forwards the process's stdout and stderr lines to VpnStatus2's log.
 * run locates the binary and makes it executable, starts it with two reader threads, and blocks
 * until it exits. interrupt destroys the process, then uses killStaleProcesses to kill any copy
 * that ps still lists. libFile is set only in run, so an interrupt that comes before run starts
 * has no binary to kill.
 */
package com.welrovio.common.tunnel

import android.content.Context
import android.os.Bundle
import com.welrovio.vpn_status.VpnStatus2
import unnamed.StreamReaderThread
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class DnsttThread(private val context: Context, private val extras: Bundle) : Thread() {
    private var process: Process? = null
    private var libFile: File? = null

    /**
     * Makes up to five passes. A pass that finds no ps line containing the binary's name returns
     * normally. A pass that finds one sends killall and kill -9, then waits a second before
     * checking again. Five passes that all find the process end in the exception below.
     */
    @Throws(Exception::class)
    fun killStaleProcesses(binary: File) {
        for (attempt in 0..4) {
            val processName: String = binary.name
            // Look up the binary's PID with whichever ps variant works
            val cmds = arrayOf("ps -ef", "ps -A", "toolbox ps")
            var pid = -1
            for (cmd in cmds) {
                val psProcess = Runtime.getRuntime().exec(cmd)
                val reader = BufferedReader(InputStreamReader(psProcess.inputStream))
                do {
                    val line = reader.readLine()
                    // An empty line ends the scan, like the end of the output. Header lines
                    // containing "PID" are skipped.
                    if (line.isNullOrEmpty()) break
                    if (line.contains("PID")) continue
                    if (line.contains(processName)) {
                        val parts = line.split("\\s+".toRegex()).toTypedArray()
                        pid = try {
                            // With ps -ef, a line such as "u0_a1 4567 1 ..." splits so that
                            // parts[1] is "4567". Output whose second column is not a number falls
                            // back to the first column.
                            parts[1].toInt()
                        } catch (e: NumberFormatException) {
                            parts[0].toInt()
                        } finally {
                            try {
                                psProcess.destroy()
                            } catch (ignored: Exception) {
                            }
                        }
                        break
                    }
                } while (true)
                // The first ps variant that yields a PID is used, and the remaining variants are
                // skipped.
                if (pid != -1) break
            }

            if (pid == -1) return

            val stringPId = pid.toString()
            // Each command is tried plain, through busybox and through toolbox. A missing tool
            // only makes exec fail, and that failure is ignored. exec does not wait for the
            // command to finish.
            for (prefix in arrayOf("", "busybox ", "toolbox ")) {
                try {
                    Runtime.getRuntime().exec("${prefix}killall -9 ${binary.name}")
                } catch (ignored: IOException) {
                }
                try {
                    Runtime.getRuntime().exec("${prefix}killall -9 ${binary.canonicalPath}")
                } catch (ignored: IOException) {
                }
            }
            val allKills = arrayOf("", "toolbox ", "busybox ")
            for (prefix in allKills) {
                try {
                    Runtime.getRuntime().exec("${prefix}kill -9 $stringPId")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            try {
                // The pause gives the killed process time to exit before the next ps scan.
                sleep(1000)
            } catch (ignored: InterruptedException) {
            }
        }

        throw Exception("Cannot kill: ${binary.absolutePath}")
    }

    fun findLibrary(context: Context): File? {
        try {
            val library = File(context.applicationInfo.nativeLibraryDir, "libtt.so")

            if (!library.exists()) return null
            // A binary that is already executable is returned without changing its permissions.
            if (library.canExecute()) return library

            library.setReadable(true)
            library.setExecutable(true)
            // Clearing write permission for everyone and then granting it to the owner only leaves
            // the file writable by the owner alone.
            library.setWritable(false)
            library.setWritable(true, true)
            // Returns null if the file is still not executable or if any step throws.
            if (library.canExecute()) return library
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    override fun interrupt() {
        process?.destroy()
        try {
            libFile?.let { killStaleProcesses(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing both fields makes a second interrupt skip the destroy and kill steps.
        process = null
        libFile = null
        super.interrupt()
    }

    override fun run() {
        try {
            libFile = findLibrary(context)
            if (libFile == null) throw IOException("library not found")
            val arguments = this.extras.getString("cmd")
            // exec(String) splits the command line on whitespace, so each space-separated word of
            // "cmd" becomes a separate argument.
            process = Runtime.getRuntime().exec("${libFile?.canonicalPath} $arguments")

            val onLineListener = object : StreamReaderThread.LineCallback {
                override fun onLine(line: String) {
                    // The first 19 characters of every line are dropped. Both streams share this
                    // callback, so their lines interleave in one log.
                    VpnStatus2.logInfo("Dnstt: ${line.substring(19)}")
                }
            }

            val stderr =
                StreamReaderThread(process?.errorStream, onLineListener)
            val stdout =
                StreamReaderThread(process?.inputStream, onLineListener)
            stdout.start(); stderr.start()
            // Blocks until the process exits, either on its own or through destroy in interrupt.
            // If this thread is interrupted while waiting, the exception is printed and run ends.
            process?.waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}

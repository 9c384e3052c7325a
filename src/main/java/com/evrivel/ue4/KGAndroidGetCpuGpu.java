/*
 * Samples each CPU core's frequency, scaling governor and usage, and the GPU's frequency and busy
 * ratio, then formats them as a text report. Init must run first: it creates the GPU holders,
 * counts cores, builds one CoreFreq per core and reads the GPU values once. Update, called
 * directly or on an AsyncTask through AsyncUpdate, refreshes each core and the GPU holders.
 * GetCpuGpuInfo reads those values while holding the same locks the writers take, so a report can
 * be built while a background update runs. SetCpuPolicyGovernor writes one governor name to each
 * policy directory that Init found, through a superuser shell.
 */
package com.evrivel.ue4;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class KGAndroidGetCpuGpu {

	/**
	 * Holds one core's latest frequency, governor and two /proc/stat samples, and usage is the
	 * difference between those samples. Writers and readers lock on the CoreFreq object itself.
	 */
	public class CoreFreq {
		int cur;
		int index;
		int min=0, max=0;
		String scaling_governor = "none";
		
		CPUTime PrevCpuTime;
		CPUTime CurrCpuTime;
		
		/**
		 * The first sample goes into CurrCpuTime, and updateCurFreq then moves it into PrevCpuTime
		 * and takes a second one, so getUsage has two samples as soon as the core is built.
		 */
		CoreFreq(int pindex) {
			index=pindex;
			PrevCpuTime=new CPUTime();
			CurrCpuTime=new CPUTime();
			
			getCpuTime2(index, CurrCpuTime);
			
			updateCurFreq();
		}
		
		/**
		 * For example, if total time went from 1000 to 1200 and idle time from 800 to 850, usage
		 * is 1 - 50/200 = 0.75. When no time has passed between samples, it returns 0 instead of
		 * dividing by zero.
		 */
		synchronized double getUsage() {
			long totald=CurrCpuTime.totalTime-PrevCpuTime.totalTime;
			if (totald==0) return 0.0;
			long idled=CurrCpuTime.idleTime-PrevCpuTime.idleTime;
			double usage=1 - (double)idled / (double)totald;
			return usage;
		}
		
		/**
		 * The slow sysfs and shell reads happen before the lock, so the lock only covers the swap
		 * of fields. min and max are read only while they are still 0, which means a failed read,
		 * giving 0, is tried again on the next call.
		 */
		void updateCurFreq() {
			String gov = getCurCpuScalingGovernor(index);
			int c=getCurCpuFreq(index);
			if (min==0) min=getMinCpuFreq(index);
			if (max==0) max=getMaxCpuFreq(index);
			// take a new sample and keep the previous one for the usage delta
			CPUTime next=new CPUTime();
			getCpuTime2(index,next);
			// The governor, frequency and both samples change together, so a synchronized reader
			// never sees a new sample next to an old frequency.
			synchronized (this) {
				scaling_governor = gov;
				cur=c;
				PrevCpuTime=CurrCpuTime;
				CurrCpuTime=next;
			}
		}
	}
	
	/**
	 * Receives one or two integers parsed from the first line of a GPU sysfs file. Each instance
	 * also serves as the lock for its own fields.
	 */
	private class GpuInfo {
		public int first=0;
		public int second=0;
	}
	
	/**
	 * gpumin and gpumax are read only while their first value is still 0. gpucur and gpuload are
	 * read again on each update.
	 */
	GpuInfo gpucur, gpumin, gpumax, gpuload;
	public class CPUTime {
		public long totalTime;
		public long idleTime;
	}
	
	public static int MyPid;
	private static final String MaxPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"; 
	private static final String MinPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
	private static final String CurPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
	
	public ArrayList<CoreFreq> mCoresFreq;
	/**
	 * Set by Init, and the update and report loops use it as the number of entries in mCoresFreq.
	 */
	public static int NumCpuCores=0;
	public ArrayList<String> CpuPolicyList;
	
	// get number of cpu cores
	public static int getNbCores() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// The whole name must match, so cpu0 or cpu12 counts, but cpufreq and cpuidle do
				// not.
				if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch(Exception e) {
			// Default to return 1 core
			return 1;
		}
	}
	
	// get list of paths to cpu policies
	public static ArrayList<String> getCpuPolicies() {
		ArrayList<String> Result = new ArrayList<String>();
		try {
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					if(Pattern.matches("policy[0-9]+", pathname.getName())) {
						return true;
					}
					return false;
				}
			}		
			// Get directory containing CPU cores info
			File dir = new File("/sys/devices/system/cpu/cpufreq/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// If listing fails, the exception is swallowed and the list stays empty, so
			// SetCpuPolicyGovernor later writes to no policy.
			for (int i=0;i<files.length;i++) {
				Result.add(files[i].getPath());
			}
		} catch (Exception e) {}
		
		return Result;
	}
	
	// get current CPU frequency of given core index
    private static int getCurCpuFreq(int core) {
        // scaling_cur_freq holds kHz, and GetCpuGpuInfo divides by 1000 to show MHz. A failed read
        // gives 0.
        return readIntegerFile("/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq");
    }

    // get max available CPU frequency of given core index
    private static int getMaxCpuFreq(int core) {
		return readIntegerFile("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq");
    }

    // get min available CPU frequency of given core index
    private static int getMinCpuFreq(int core) {
        return readIntegerFile("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_min_freq");
    }

    private static String readStringFile(String file) {
        try {
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            try {
                // Keeps only the first three characters of the trimmed first line, so "schedutil"
                // becomes "sch". An empty file or a line shorter than three characters throws, and
                // the result is "none".
                return reader.readLine().trim().substring(0,3);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
            return "none";
        }
    }
    
    private static int readIntegerFile(String file) {
        int value = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            try {
                // The line is not trimmed, so any surrounding whitespace makes parseInt fail and
                // the result stays 0.
                value = Integer.parseInt(reader.readLine());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Always reads cpu0's scaling_cur_freq. A missing file or an I/O error prints the trace and
     * returns 0, while a non-numeric line throws NumberFormatException to the caller.
     */
    public static int readIntegerFile2() 	{
		BufferedReader bfr = null;
		FileReader fr = null;

		try {
            fr = new FileReader(CurPath);
            bfr = new BufferedReader(fr);
			return Integer.parseInt(bfr.readLine().trim());
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}finally{
			//关闭IO流
			if(fr != null){ 
				try{
					fr.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
			if(bfr != null){
				try{
					bfr.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return 0;
    }
	
    // get number from MinPath
	public static int getMinCPU()	{
		BufferedReader mReader = null;
		FileReader fileReader = null;

		try {
			fileReader = new FileReader(MinPath);
			mReader = new BufferedReader(fileReader);
			return Integer.parseInt(mReader.readLine().trim());
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}finally{
			//关闭IO流
			if(fileReader != null){ 
				try{
					fileReader.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
			if(mReader != null){
				try{
					mReader.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return 0;
    }
	
	// get number from MaxPath
    public static int getMaxCPU()	{
		BufferedReader mReader = null;
		FileReader fileReader = null;

		try {
			fileReader = new FileReader(MaxPath);
			mReader = new BufferedReader(fileReader);
			return Integer.parseInt(mReader.readLine().trim());
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}finally{
			//关闭IO流
			if(fileReader != null){ 
				try{
					fileReader.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
			if(mReader != null){
				try{
					mReader.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return 0;
    }
    
    // run 'cat FNAME' as superuser and parse the first output line
    private static void CatFileInt(String FNAME, GpuInfo gpuinfo) {
    	try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream output = new DataOutputStream(process.getOutputStream());
			output.writeBytes("cat "+FNAME);
			output.writeBytes("\n");
			output.flush();
			// Without exit the shell would keep waiting for input, and waitFor would never return.
			output.writeBytes("exit\n");
			output.flush();
			process.waitFor();
			StringBuilder sb = new StringBuilder();
			String line = "";
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			line = input.readLine();
			if (line != null) {
				synchronized (gpuinfo) {
					// Splits on single spaces. For example, "120 500" gives first=120 and
					// second=500, "x 120 500" gives the same pair, and a single token sets only
					// first, leaving second unchanged.
					String[] strings = line.split(" ");
					if (strings.length == 1) {
				  		gpuinfo.first = Integer.parseInt(strings[0]);
					} else if (strings.length==2) {
						gpuinfo.first = Integer.parseInt(strings[0]);
						gpuinfo.second = Integer.parseInt(strings[1]);
					} else if (strings.length == 3) { 	// 3 items string
						gpuinfo.first=Integer.parseInt(strings[1]);
						gpuinfo.second=Integer.parseInt(strings[2]);
					} else if (strings.length == 4) { 	// 4 item string
						gpuinfo.first=Integer.parseInt(strings[2]);
						gpuinfo.second=Integer.parseInt(strings[3]);
					}
				}
			}
			line = null;
			while ((line = error.readLine()) != null) {
				sb.append(line);
			}
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    // get current frequency of GPU
    private static void getCurGpuFreq(GpuInfo res) { 
    	CatFileInt("/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq", res);
    }    
    
	// get min frequency of GPU
    private static void getMinGpuFreq(GpuInfo res) {
    	CatFileInt("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq",res);
    }
    
    // get max frequency of GPU
    private static void getMaxGpuFreq(GpuInfo res) {
    	CatFileInt("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq",res);
    }
    
    // get load of GPU
    private static void getGpuLoad(GpuInfo res) {
    	CatFileInt("/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load", res);
    }
    
    /**
     * GetCpuGpuInfo treats the two numbers read from gpubusy as busy over total.
     */
    private static void getGpuLoad2(GpuInfo res) {
    	CatFileInt("/sys/class/kgsl/kgsl-3d0/gpubusy",res);
    }
    
    private static String getCurCpuScalingGovernor(int core) {
        return readStringFile("/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_governor");
    }

    // read total and idle time of given core from /proc/stat
    private static void getCpuTime(int cpuIndex, CPUTime cpuTime) {
        // The trailing space keeps "cpu1" from matching the "cpu10" line.
        String cpuName = "cpu" + Integer.toString(cpuIndex) + " ";
        BufferedReader cpuReader = null;
        try {
            cpuReader = new BufferedReader(new FileReader(new File("/proc/stat")));
            String readLine = null;
            while ((readLine = cpuReader.readLine()) != null) {
                if (readLine.startsWith(cpuName)) {
                    // substring(4) removes "cpuN" only for a single-digit index and leaves the
                    // separating space, so index 0 is empty and the values start at index 1. The
                    // fourth value, at index 4, is idle time. A line of the wrong length is
                    // skipped and the search goes on, and if no line matches, cpuTime stays
                    // unchanged.
                    String[] cpuInfos = readLine.substring(4).split(" ");
	                if (cpuInfos.length != 10) {
	                    System.err.println("read an error line string!");
	                    continue;
	                }
	                cpuTime.totalTime = Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2])
	                    + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[5])
	                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]) 
	                    + Long.parseLong(cpuInfos[9]);
	                cpuTime.idleTime = Long.parseLong(cpuInfos[4]);
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cpuReader != null) {
                try {
                    cpuReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 *  get cpu info
	 */
	private static void getCpuTime2(int cpuIndex, com.evrivel.ue4.KGAndroidGetCpuGpu.CPUTime cpuTime) {
        String cpuName = "cpu" + Integer.toString(cpuIndex) + " ";
        
        ArrayList<String> Result = new ArrayList<String>();
        try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream output = new DataOutputStream(process.getOutputStream());
			output.writeBytes("cat /proc/stat");
			output.writeBytes("\n");
			output.flush();
			output.writeBytes("exit\n");
			output.flush();
			process.waitFor();
			StringBuilder sb = new StringBuilder();
			String line = "";
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while (true) {
				line = input.readLine();
				if (line == null) {
					break;
				}
				if (!line.startsWith(cpuName)) {
					continue;
				}
				String[] strings = line.split(" ");
				if (strings.length == 11) { // 11 items string
					cpuTime.totalTime = Long.parseLong(strings[1]) + Long.parseLong(strings[2])
	                    + Long.parseLong(strings[3]) + Long.parseLong(strings[4]) + Long.parseLong(strings[5])
	                    + Long.parseLong(strings[6]) + Long.parseLong(strings[7]) + Long.parseLong(strings[8]) 
	                    + Long.parseLong(strings[9]);
	                cpuTime.idleTime = Long.parseLong(strings[4]);         
	                break;
				} else {
					// A matching line with a different token count is reported, and the loop keeps
					// reading the remaining lines.
					System.err.println("read an error line string!");
				}
			}
			line = null;
			while ((line = error.readLine()) != null) {
				sb.append(line);
			}
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    
	// UPDATES GPU INFO NOW
	private void UpdateGpuInfo() {
		// The current frequency and the load are refreshed on each call, while min and max stay
		// cached once they are nonzero.
		getCurGpuFreq(gpucur);
				
		if (gpumin.first==0)
			getMinGpuFreq(gpumin);
		
		if (gpumax.first==0)
			getMaxGpuFreq(gpumax);
		
		getGpuLoad2(gpuload);
	}
	
	/**
	 * Depends on Init having created mCoresFreq and the GPU holders, because otherwise these calls
	 * throw.
	 */
	public void Update() {
		for (byte i=0;i<NumCpuCores;i++)
			mCoresFreq.get(i).updateCurFreq();
	 
		UpdateGpuInfo();
	}
	
	/**
	 * Update CPU/GPU asynchronously 
	 */
	 public void AsyncUpdate() {
	    // A new task is created on each call because an AsyncTask instance can run only once.
	    UpdateCpuGpuInfoTask task = new UpdateCpuGpuInfoTask(this);
	    task.execute();
	 }

	 /**
	  * Runs Update in doInBackground, off the calling thread, and leaves the other callbacks
	  * empty.
	  */
	 class UpdateCpuGpuInfoTask extends AsyncTask<String, Integer, Integer> {

		public KGAndroidGetCpuGpu KGCpuGpu;
		    
		UpdateCpuGpuInfoTask(KGAndroidGetCpuGpu inKGCpuGpu) {
			KGCpuGpu = inKGCpuGpu;
		}	 
		    
		@Override
		protected void onPreExecute() {}

	    @Override
	    protected Integer doInBackground(String... arg0) {
	    	KGCpuGpu.Update();
	        return 0;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {}

	    @Override
	    protected void onPostExecute(Integer result) {}
	}
	    
	public void Init() {
		// The null check makes any call after the first do nothing. The holders are created before
		// UpdateGpuInfo uses them, and NumCpuCores is set before the loop that reads it.
		if (mCoresFreq==null) {
			MyPid=android.os.Process.myPid();
			CpuPolicyList = KGAndroidGetCpuGpu.getCpuPolicies();
		
			gpucur=new GpuInfo();
			gpumin=new GpuInfo();
			gpumax=new GpuInfo();
			gpuload=new GpuInfo();
		
			NumCpuCores=KGAndroidGetCpuGpu.getNbCores();
			mCoresFreq=new ArrayList<CoreFreq>();
		
			for (byte i=0;i<NumCpuCores;i++)
				mCoresFreq.add(new CoreFreq(i));
			
			UpdateGpuInfo();
		}
	}
	
	public String GetCpuGpuInfo() {
		String ret="";
		int gpuload2;
		synchronized (gpuload) {
			// For example, first=300 and second=1000 gives 0.3*100 = 30%. When second is 0, the
			// code divides by 1 instead.
			gpuload2=(int)(((float)gpuload.first/(gpuload.second==0?1:gpuload.second))*100);
		}
		// devfreq cur_freq is in Hz, so 585000000 shows as 585MHZ. This value is read without
		// taking the lock.
		ret="gpu: "+Integer.toString(gpucur.first/1000000)+"MHZ "+Integer.toString(gpuload2)+"%\n";
		
		for (byte i=0;i<NumCpuCores;i++) {
			CoreFreq core=mCoresFreq.get(i);
			int mhz, usage;
			String governor;
			synchronized (core) {
				// cur is in kHz, so 1804800 becomes 1804 MHz. getUsage locks the same object, and
				// since Java locks are reentrant, that call still works while the lock is held.
				mhz=core.cur/1000;
				usage=(int)(core.getUsage()*100);
				governor=core.scaling_governor;
			}
			// Produces lines such as "cpu0: 1804MHZ 75% sch", with the governor cut to three
			// characters.
			ret+="cpu"+Integer.toString(i)+": "+Integer.toString(mhz)+"MHZ "+Integer.toString(usage)+"% "+governor+"\n";
		}
		return ret;
	}

	/**
	 * Needs CpuPolicyList from Init, and if it was never set, the resulting exception is caught
	 * and printed. The error stream is drained before the process is destroyed.
	 */
	public void SetCpuPolicyGovernor(String PolicyGovernor) {
        try {
        	// governor names are plain words; reject anything the root shell could interpret
        	if (PolicyGovernor == null || !Pattern.matches("[A-Za-z0-9_]+", PolicyGovernor)) {
        		return;
        	}
        	// Get the app's shell as superuser
        	Process process = Runtime.getRuntime().exec("su");
    		DataOutputStream output = new DataOutputStream(process.getOutputStream());
    		
    		for (int i=0;i<CpuPolicyList.size();i++) {
    			// For example, this writes "echo performance >
    			// /sys/devices/system/cpu/cpufreq/policy0/scaling_governor". Only names that
    			// passed the check above reach this point.
    			output.writeBytes("echo "+PolicyGovernor+" > "+CpuPolicyList.get(i)+"/scaling_governor\n");
    			output.flush();		
    		}
    		
    		output.writeBytes("exit\n");
    		output.flush();

			process.waitFor();
			StringBuilder sb = new StringBuilder();
			String line = "";
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while ((line = error.readLine()) != null) {
				sb.append(line);
			}
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package widget.base;

public class DeviceStates
{
	// 장치의 운영모드
	public int operateMode = 0;
	
	// 장치의 동작모드
	public int currentMode = 0;
	
	// 방온도
	public float currentTemp = 0;
	
	// 난방설정온도
	public float heatSetTemp = 0;
	
	// 온돌설정온도
	public float ondolSetTemp = 0;
	
	// 온수설정온도
	public float hotwaterSetTemp = 0;
	
	
}

/*
 * Supplies fixed text and two number formatters for writing an ASCII FBX animation file that
 * describes a single model. The three instance arrays are consecutive pieces of one document. The
 * header leaves the take block open, and the model lines stop right after opening the rotation
 * channel. The scene lines begin inside that channel and close every block still open. The
 * rotation channel's contents therefore go between modelAnimationLines and sceneLines, and the
 * static helpers turn integer times and float values into text using the shared ticksPerUnit
 * scale.
 */
package unnamed;

/**
 * This class should be considered as a file which contains constant which is
 * used to create a fbx file.
 */

public final class FbxFileTemplates {
	/**
	 * Scale applied to every integer time by both helpers. Because it is a long, the product is
	 * computed in long arithmetic, so any int time fits: 2147483647 × 1924423250 is about 4.13e18,
	 * below the long maximum of about 9.22e18.
	 */
	private static long ticksPerUnit = 1924423250;

	/**
	 * Builds one key entry as ticks, value and fixed trailing fields, ending in a comma so keys
	 * written one after another form a single comma-separated list. For example, time 1 and value
	 * 0.5f give "1924423250,0.5,U,t,0,0,0,".
	 */
	public static String formatKeyValue(int time, float value) {
		// The multiplication happens before the string concatenation, so the tick count is
		// appended as a single long number.
		return time * ticksPerUnit + "," + value + ",U,t,0,0,0,";
	}

	/**
	 * Returns only the scaled tick count as text: time 3 gives "5773269750", and a negative time
	 * gives a negative count.
	 */
	public static String formatTime(int time) {
		return (time * ticksPerUnit) + "";
	}

  /**
   * These are instance fields, so a caller needs an object to reach them. The header declares one
   * null model with animated translation, rotation and scaling, then opens the Takes and Take
   * blocks without closing them.
   */
  public String[] headerLines = { "; FBX 5.8.0 project file",
          "; Copyright (C) 1997-2008 Autodesk Inc. and/or its licensors.",
          "; All rights reserved.",
          "; ----------------------------------------------------", "",
          "FBXHeaderExtension:  {", "    FBXHeaderVersion: 1003",
          "    FBXVersion: 5800", "    CreationTimeStamp:  {",
          "        Version: 1000", "        Year: 2008", "        Month: 1",
          "        Day: 01", "        Hour: 00", "        Minute: 00",
          "        Second: 0", "        Millisecond: 00",
          "    }",
          "    Creator: \"Jane Doe's MoCap Phone (http://mocap.example/app)\"",
          "    OtherFlags:  {", "        FlagPLE: 0", "    }", "}",
          "CreationTime: \"2008-06-24 16:41:06:093\"",
          "Creator: \"Jane Doe's MoCap Phone (http://mocap.example/app)\"",
          "Media:  {", "    Video:  {", "    }", "}",
          "Model: \"Model::Accelerometer\" {", "    Version: 194",
          "    MultiLayer: 0", "    MultiTake: 1", "    Shading: Y",
          "    Culling: \"CullingOff\"", "    Limits:  {", "        TAuto: 1",
          "        RAuto: 1", "        SAuto: 1", "    }",
          "    AnimatedProperty: \"mTranslationProperty\", \"mRotationProperty\", \"mScalingProperty\"",
          "    Animated: \"Lcl Translation\", \"Lcl Rotation\", \"Lcl Scaling\"",
          "    Type: \"Null\"", "    TypeFlags: \"Null\"",
          "    Properties:  {", "        Version: 100", "        Size: 100",
          "    }", "}", ";Takes and animation section",
          ";----------------------------------------------------", "", "Takes:  {",
          "    Current: \"Take 001\"", "    Take: \"Take 001\" {",
          "        FileName: \"Take_001.tak\"" };

  /**
   * Opens the model, its Transform channel and the translation channel with X, Y and Z defaulting
   * to 0, then leaves the rotation channel open with no contents.
   */
  public String[] modelAnimationLines = {
          "        ;Models animation",
          "        ;----------------------------------------------------",
          "        ",
          "        Model: \"Model::Accelerometer\" {",
          "            Version: 1.1",
          "            Channel: \"Transform\" {",
          "                Channel: \"T\" {",
          "                    Channel: \"X\" {",
          "                        Default: 0",
          "                        Color: 1,1,1",
          "                    }",
          "                    Channel: \"Y\" {",
          "                        Default: 0",
          "                        Color: 1,1,1",
          "                    }",
          "                    Channel: \"Z\" {",
          "                        Default: 0",
          "                        Color: 1,1,1",
          "                    }",
          "                    LayerType: 1",
          "                }",
          "                Channel: \"R\" {", };

  /**
   * The first two lines finish the rotation channel that modelAnimationLines left open. The
   * scaling channel follows with defaults of 1, and the closing braces then end Transform, the
   * model, the take and Takes, in that order. The remaining blocks are scene-wide settings,
   * including a frame rate of 24.
   */
  public String[] sceneLines = { "                    LayerType: 2",
          "                }",
          "                Channel: \"S\" {",
          "                    Channel: \"X\" {",
          "                        Default: 1",
          "                        Color: 1,1,1",
          "                    }",
          "                    Channel: \"Y\" {",
          "                        Default: 1",
          "                        Color: 1,1,1",
          "                    }",
          "                    Channel: \"Z\" {",
          "                        Default: 1",
          "                        Color: 1,1,1",
          "                    }",
          "                    LayerType: 3",
          "                }",
          "            }",
          "        }",
          "        ;Textures animation",
          "        ;----------------------------------------------------",
          "        ",
          "        ;Materials animation",
          "        ;----------------------------------------------------",
          "        ",
          "    }",
          "}",
          "GoboManager:  {",
          "}",
          "SceneGenericPersistence:  {",
          "    SceneInfo: \"SceneInfo::GlobalInfo\" {",
          "        Type: \"UserData\"",
          "        Version: 100",
          "        MetaData:  {",
          "            Version: 100",
          "            Title: \"\"",
          "            Subject: \"\"",
          "            Author: \"\"",
          "            Keywords: \"\"",
          "            Revision: \"\"",
          "            Comment: \"Jane Doe's MoCap Phone (http://mocap.example/app)\"",
          "        }", "    }", "}", "AmbientRenderSettings:  {",
          "    Version: 101", "    AmbientLightColor: 0,0,0,1", "}",
          "FogOptions:  {", "    FlogEnable: 0", "    FogMode: 0",
          "    FogDensity: 0.002", "    FogStart: 0.3", "    FogEnd: 1000",
          "    FogColor: 1,1,1,1", "}", "RendererSetting:  {",
          "    DefaultCamera: \"Producer Perspective\"",
          "    DefaultViewingMode: 0", "}", "Settings:  {",
          "    TimeMode: 1", "    FrameRate: \"24\"", "    TimeFormat: 1",
          "    SnapOnFrames: 0", "    ReferenceTimeIndex: -1", "}" };

}
